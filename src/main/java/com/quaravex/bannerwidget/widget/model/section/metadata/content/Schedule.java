/*
 * Holds a banner's date range, daily time window and day list, and turns them into epoch
 * milliseconds in the default time zone. Each date is moved to the start or end of its own day.
 * Each "HH:mm" time is put on today's date, so those values change from one day to the next. Every
 * getter builds a fresh Calendar, so results follow the device clock at the time of the call.
 */
package com.quaravex.bannerwidget.widget.model.section.metadata.content;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Schedule {

  @SerializedName("dateFrom")
  private Date dateFrom;

  @SerializedName("dateTo")
  private Date dateTo;

  @SerializedName("timeFrom")
  private String timeFrom;

  @SerializedName("timeTo")
  private String timeTo;

  @SerializedName("days")
  private List<Integer> days;

  /**
   * Copies today's year, month and day of the year onto the calendar and keeps its hour and
   * minute, so a parsed 09:30 becomes 09:30 today.
   */
  private Long applyToday(Calendar calendar) {
    Calendar today = Calendar.getInstance();
    calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
    calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
    calendar.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
    return calendar.getTimeInMillis();
  }

  /**
   * Sets the time to the start or end of that date. A date of 15 March gives 00:00:00.000 when
   * isBegin is true and 23:59:59.999 when it is false. dateValue must not be null.
   */
  private Long getDayBoundaryMillis(Date dateValue, Boolean isBegin) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateValue);
    int millisecond;
    if (isBegin) {
      calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
      calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
      calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
      millisecond = calendar.getActualMinimum(Calendar.MILLISECOND);
    } else {
      calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
      calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
      calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
      millisecond = calendar.getActualMaximum(Calendar.MILLISECOND);
    }
    calendar.set(Calendar.MILLISECOND, millisecond);
    return calendar.getTimeInMillis();
  }

  /**
   * "HH:mm" alone parses to that time on 1 January 1970, so callers must apply today's date. On a
   * parse failure the calendar keeps the current time, so the getter returns now.
   */
  private Calendar parseTime(String timeString) {
    Calendar calendar = Calendar.getInstance();
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    try {
      calendar.setTime(dateFormat.parse(timeString));
    } catch (ParseException eP) {
      Log.d("ODP", "Time parse exception: "+eP);
    }
    return calendar;
  }

  public Long getDateFromMillis() {
    return getDayBoundaryMillis(dateFrom, true);
  }

  public Long getDateToMillis() {
    return getDayBoundaryMillis(dateTo, false);
  }

  public Long getTimeFromMillis() {
    Calendar calendar = parseTime(timeFrom);
    return applyToday(calendar);
  }

  public Long getTimeToMillis() {
    Calendar calendar = parseTime(timeTo);
    return applyToday(calendar);
  }

  public Date getDateFrom() {
    return dateFrom;
  }

  public Date getDateTo() {
    return dateTo;
  }

  public List<Integer> getDays() {
    return days;
  }
}
