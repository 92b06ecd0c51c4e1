/*
 * Data for one banner as Gson reads it: an enabled flag, a link, two image URLs, a start point for
 * the body text, four text blocks and an optional schedule. With the Gson set up in
 * WidgetUpdateTask, the point is read by PointTypeAdapter and the schedule dates use the
 * MM/dd/yyyy format.
 */
package com.quaravex.bannerwidget.widget.model.section.metadata.content;

import com.google.gson.annotations.SerializedName;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.BannerText;

public class Banner {
  /**
   * A missing key reads as false.
   */
  @SerializedName("enabled")
  private boolean enabled;

  @SerializedName("url")
  private String url;

  @SerializedName("imageUrl")
  private String imageUrl;

  @SerializedName("backgroundUrl")
  private String backgroundUrl;

  @SerializedName("textBodyStartPoint")
  private Point textBodyStartPoint;

  @SerializedName("text")
  private BannerText text;

  @SerializedName("headlineText")
  private BannerText headlineText;

  @SerializedName("bodyText")
  private BannerText bodyText;

  @SerializedName("sublineText")
  private BannerText sublineText;

  @SerializedName("schedule")
  private Schedule schedule;

  public boolean getEnabled() {
    return enabled;
  }

  public String getUrl() {
    return url;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getBackgroundUrl() {
    return backgroundUrl;
  }

  public Point getTextBodyStartPoint() {
    return textBodyStartPoint;
  }

  public BannerText getText() {
    return text;
  }

  public BannerText getHeadlineText() {
    return headlineText;
  }

  public BannerText getBodyText() {
    return bodyText;
  }

  public BannerText getSublineText() {
    return sublineText;
  }

  public Schedule getSchedule() {
    return schedule;
  }
}
