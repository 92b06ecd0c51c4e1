package com.quaravex.bannerwidget.widget.model.section.metadata.content.common;

import com.google.gson.annotations.SerializedName;

/**
 * A styled text of a banner: the text, its colour and its size in dp.
 */
public class BannerText {

  @SerializedName("text")
  private String text;

  @SerializedName("color")
  private String color;

  @SerializedName("textSize")
  private int textSize;

  public String getText() {
    return text;
  }

  public String getColor() {
    return color;
  }

  public String getTextColor() {
    return color;
  }

  public int getTextSize() {
    return textSize;
  }
}
