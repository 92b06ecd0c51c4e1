package com.quaravex.bannerwidget.widget.model.section.metadata.content;

import com.google.gson.a.c;

/**
 * Coordinates start at 0. The setters are used by PointTypeAdapter.
 */
public class Point {
  @c(a = "x")
  private int x;

  @c(a = "y")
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
