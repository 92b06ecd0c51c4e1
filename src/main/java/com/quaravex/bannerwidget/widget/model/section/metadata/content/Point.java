/*
 * An integer x and y pair. PointTypeAdapter fills it through the setters one key at a time, so a
 * coordinate missing from the JSON stays 0.
 */
package com.quaravex.bannerwidget.widget.model.section.metadata.content;

import com.google.gson.annotations.SerializedName;

public class Point {
  @SerializedName("x")
  private int x;

  @SerializedName("y")
  private int y;

  public int getX() {
    return x;
  }

  public void setX(int value) {
    this.x = value;
  }

  public int getY() {
    return y;
  }

  public void setY(int value) {
    this.y = value;
  }
}
