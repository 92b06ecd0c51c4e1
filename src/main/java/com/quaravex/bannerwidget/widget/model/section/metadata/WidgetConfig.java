/*
 * Per-section widget settings filled by Gson: a banner list, a banner content block, widget
 * parameters, an autoswipe number and a shuffle flag. WidgetUpdateTask reads the widget parameters
 * of the first section only. Keys missing from the JSON leave the objects null, autoswipe 0 and
 * the flag false.
 */
package com.quaravex.bannerwidget.widget.model.section.metadata;

import com.google.gson.annotations.SerializedName;
import com.quaravex.bannerwidget.widget.bannercontent.BannerContent;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Banner;
import com.quaravex.bannerwidget.widget.widgetcontent.WidgetContent;

import java.util.List;

public class WidgetConfig {

  @SerializedName("content")
  private List<Banner> content;

  @SerializedName("widgetBanner")
  private BannerContent widgetBanner;

  @SerializedName("widgetParams")
  private WidgetContent widgetParams;

  @SerializedName("autoswipe")
  private int autoswipe;

  @SerializedName("shuffleContent")
  private boolean shuffleContent;

  public List<Banner> getContent() {
    return content;
  }

  public BannerContent getWidgetBanner() {
    return widgetBanner;
  }

  public WidgetContent getWidgetParams() {
    return widgetParams;
  }

  public int getAutoswipe() {
    return autoswipe;
  }

  public boolean getShuffleContent() {
    return shuffleContent;
  }
}
