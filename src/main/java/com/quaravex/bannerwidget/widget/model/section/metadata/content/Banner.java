package com.quaravex.bannerwidget.widget.model.section.metadata.content;

import com.google.gson.a.c;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.BannerText;

/**
 * One banner entry. enabled is false unless set, and schedule, texts and URLs stay null when never
 * set.
 */
public class Banner {
  @c(a = "enabled")
  private boolean enabled;

  @c(a = "url")
  private String url;

  @c(a = "imageUrl")
  private String imageUrl;

  @c(a = "backgroundUrl")
  private String backgroundUrl;

  /**
   * Read through PointTypeAdapter, which the update task registers for Point.
   */
  @c(a = "textBodyStartPoint")
  private Point textBodyStartPoint;

  @c(a = "text")
  private BannerText text;

  @c(a = "headlineText")
  private BannerText headlineText;

  @c(a = "bodyText")
  private BannerText bodyText;

  @c(a = "sublineText")
  private BannerText sublineText;

  @c(a = "schedule")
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
