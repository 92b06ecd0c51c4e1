package com.quaravex.bannerwidget.widget.model.section.metadata.content.common;

import com.google.gson.c.c;
import com.google.gson.v;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Point;

import java.io.IOException;

/**
 * Writes x then y. Reading accepts the keys in any order, and a missing key leaves that coordinate
 * at 0.
 */
public class PointTypeAdapter extends v {

  @Override
  public void a(c out, Object value) throws IOException {
    out.d();
    out.a("x").a(((Point)value).getX());
    out.a("y").a(((Point)value).getY());
    out.e();
  }

  @Override
  public Object b(com.google.gson.c.a in) throws IOException {
    Point point = new Point();
    in.c();
    while (in.e()) {
      switch (in.g()) {
        case "x":
          try {
            point.setX(in.m());
          } catch (NumberFormatException e) {
            // Unreadable coordinate falls back to 0 and its value is skipped
            point.setX(0);
            in.n();
          }
          break;
        case "y":
          try {
            point.setY(in.m());
          } catch (NumberFormatException e) {
            point.setY(0);
            in.n();
          }
          break;
        // Keys other than x and y set no coordinate.
        default:
          in.n();
      }
    }
    in.d();
    return point;
  }
}
