/*
 * Keeps, per integer slot, the one widget configuration picked from a loaded feed, plus that
 * slot's current carousel position. loadBannerGroup fills a slot and resets its position to zero.
 * getBanners then filters the stored banners by schedule and enabled flag. nextIndex and
 * previousIndex step the position around that filtered list. The other getters read the stored
 * configuration, returning false, null or a default when the slot has not been loaded. A single
 * shared instance comes from getInstance, and both maps live in that instance.
 */
package com.quaravex.bannerwidget.widget.cache;

import com.quaravex.bannerwidget.util.Constants;
import com.quaravex.bannerwidget.widget.model.Feed;
import com.quaravex.bannerwidget.widget.model.section.Section;
import com.quaravex.bannerwidget.widget.model.section.metadata.WidgetConfig;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Banner;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Schedule;
import com.quaravex.bannerwidget.widget.bannercontent.BannerContent;
import com.quaravex.bannerwidget.widget.widgetcontent.WidgetContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that handles the cache logic
 */

public class BannerRotator
{

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static BannerRotator instance = null;
    /**
     * Slot number to the configuration chosen for that slot by loadBannerGroup.
     */
    Map<Integer, WidgetConfig> banners;
    /**
     * Slot number to the current position within the filtered banner list of that slot.
     */
    Map<Integer, Integer> indexes;
    /**
     * Held only by nextIndex and previousIndex, so each read-step-write of a position runs as one
     * unit.
     */
    private final Object lock = new Object[0];

    private BannerRotator()
    {
        this.banners = new HashMap<>();
        this.indexes = new HashMap<>();
    }

    public static BannerRotator getInstance()
    {
        if (instance == null)
        {
            instance = new BannerRotator();
        }
        return instance;
    }

    /**
     * A missing schedule, start date or end date makes the banner always eligible. Otherwise the
     * current weekday must be in the schedule's days and both the date range and the time window
     * must hold.
     */
    private boolean isScheduledNow(Schedule schedule)
    {

        if (schedule == null || schedule.getDateFrom() == null)
        {
            return true;
        }

        if (schedule.getDateTo() == null)
        {
            return true;
        }

        Calendar calendar = Calendar.getInstance();

        if (schedule.getDays().contains(calendar.get(Calendar.DAY_OF_WEEK)))
        {
            if (isWithinDateRange(schedule, calendar) && isWithinTimeWindow(schedule, calendar))
            {
                return true;
            }
        }
        return false;
    }

    /*
   Check that the current date is within the date range specified for the item
    */
    private boolean isWithinDateRange(Schedule schedule, Calendar calendar)
    {
        // Both ends are inclusive, so a current value equal to either bound counts as inside.
        Long fromDate = schedule.getDateFromMillis();
        Long toDate = schedule.getDateToMillis();
        Long currentDate = calendar.getTimeInMillis();

        return (fromDate <= currentDate) && (toDate >= currentDate);
    }

    /*
    Check that the current time is within the time window specified for the item
     */
    private boolean isWithinTimeWindow(Schedule schedule, Calendar calendar)
    {
        // When the start value is above the end value, the window wraps. With start 22 and end 6,
        // current 23 passes the else branch and current 3 passes the toTime check. Current 12
        // fails because 12 is below 22 and above 6.
        Long fromTime = schedule.getTimeFromMillis();
        Long toTime = schedule.getTimeToMillis();
        Long currentTime = calendar.getTimeInMillis();

        // End time before start time, e.g. 10pm - 6am
        if (fromTime > toTime)
        {
            if (fromTime > currentTime)
            {
                return (toTime >= currentTime);
            }
            else
            {
                return true;
            }
        }
        else
        {
            return (fromTime <= currentTime) && (toTime >= currentTime);
        }
    }

    /**
     * Drops both the configuration and the position, so hasBanners is false afterwards and
     * getIndex falls back to 0.
     */
    public void clearSlot(int slot)
    {
        this.banners.remove(slot);
        this.indexes.remove(slot);
    }

    /**
     * Stores the value as given, without checking it against the size of the banner list.
     */
    public void setIndex(int slot, int index)
    {
        this.indexes.put(slot, index);
    }

    /**
     * Keep banners for a particular slot i.e. group of banners
     *
     * @param feed The feed of sections that contain the banners
     */
    public void loadBannerGroup(int slot, Feed feed, String size)
    {

        // Only the sub-sections of the first top-level section are searched. When several match
        // the size, the last match wins because later matches overwrite selectedConfig.
        List<Section> sections = feed.getSections().get(0).getSections();
        WidgetConfig selectedConfig = null;

        for (int i = 0; i < sections.size(); i++)
        {

            if (sections.get(i).getMetadata().getWidgetParams().getWidgetSize() != null)
            {
                if (size.equals(sections.get(i).getMetadata().getWidgetParams().getWidgetSize()))
                {
                    selectedConfig = sections.get(i).getMetadata();
                }
            }
        }

        // With no match the method returns early, leaving any earlier configuration and position
        // for this slot in place.
        if (selectedConfig == null)
        {
            return;
        }

        // The shuffle reorders the configuration's own content list in place, so the new order is
        // the one stored below.
        if (selectedConfig.getShuffleContent())
        {
            Collections.shuffle(selectedConfig.getContent());
        }

        this.banners.put(slot, selectedConfig);
        this.indexes.put(slot, 0);
    }

    /**
     * Builds a new list on each call, so the count can change over time as schedules open and
     * close. An unloaded slot yields an empty list.
     */
    public List<Banner> getBanners(int slot)
    {
        List<Banner> filteredBanners = new ArrayList<>();

        if (this.banners.containsKey(slot))
        {
            for(Banner banner :this.banners.get(slot).getContent())
            {
                if (this.isScheduledNow(banner.getSchedule()) && banner.getEnabled())
                {
                    filteredBanners.add(banner);
                }
            }

        }
        return filteredBanners;
    }

    /**
     * An autoswipe of 0 means no value was set, so Constants.LIMIT is used. An autoswipe of 5000
     * gives 5000.
     */
    public int getDisplayDuration(int slot)
    {

        int duration = Constants.LIMIT;


        if (this.banners.containsKey(slot))
        {
            duration = this.banners.get(slot).getAutoswipe() == 0 ? Constants.LIMIT : this.banners.get(slot)
                    .getAutoswipe();
        }
        return duration;
    }

    /*
    Check that the banner slot is enabled by the service - Arrows Visible in widget config
     */
    public Boolean isBannerEnabled(int slot)
    {
        // Returns the widget parameters' arrowsVisible value as the slot's enabled state; an
        // unloaded slot gives false.
        if (!this.banners.containsKey(slot))
        {
            return false;
        }
        return this.banners.get(slot).getWidgetParams().getArrowsVisible();

    }

    public BannerContent getBannerContent(int slot)
    {
        if (!this.banners.containsKey(slot))
        {
            return null;
        }
        return this.banners.get(slot).getWidgetBanner();

    }

    public WidgetContent getWidgetContent(int slot)
    {
        if (!this.banners.containsKey(slot))
        {
            return null;
        }
        return this.banners.get(slot).getWidgetParams();

    }

    public boolean hasBanners(int slot)
    {
        return banners.containsKey(slot);

    }

    public int getIndex(int slot)
    {
        if (!indexes.containsKey(slot))
        {
            return 0;
        }
        return indexes.get(slot);
    }

    /**
     * Wraps against the filtered banner count. With 3 banners, position 2 becomes 3 and then wraps
     * to 0.
     */
    public void nextIndex(int slot)
    {
        synchronized (lock)
        {
            int index = 0;

            if (indexes.containsKey(slot))
            {
                index = indexes.get(slot);
            }
            index++;

            if (index >= BannerRotator.getInstance().getBanners(slot).size())
            {
                index = 0;
            }

            indexes.put(slot, index);
        }
    }

    /**
     * Stepping back from 0 gives -1, which wraps to the last position: with 3 banners, 0 becomes
     * 2.
     */
    public void previousIndex(int slot)
    {
        synchronized (lock)
        {
            int index = 0;

            if (indexes.containsKey(slot))
            {
                index = indexes.get(slot);
            }
            index--;

            if (index < 0)
            {
                index = (BannerRotator.getInstance().getBanners(slot).size() - 1);
            }

            indexes.put(slot, index);
        }
    }
}
