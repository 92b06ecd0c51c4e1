/*
 * Gson adapter for Point. It writes an object with x and y, and reads an object key by key,
 * keeping only x and y and skipping any other key.
 */
package com.quaravex.bannerwidget.widget.model.section.metadata.content.common;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Point;

import java.io.IOException;

public class PointTypeAdapter extends TypeAdapter<Point> {

  @Override
  public void write(JsonWriter out, Point value) throws IOException {
    out.beginObject();
    out.name("x").value(value.getX());
    out.name("y").value(value.getY());
    out.endObject();
  }

  @Override
  public Point read(JsonReader in) throws IOException {
    Point point = new Point();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "x":
          try {
            // nextInt throws NumberFormatException for a value that isn't a whole number, such as
            // 2.5. The value is still pending after that, which is why skipValue is needed before
            // reading the next name.
            point.setX(in.nextInt());
          } catch (NumberFormatException e) {
            // Unreadable coordinate falls back to 0 and its value is skipped
            point.setX(0);
            in.skipValue();
          }
          break;
        case "y":
          try {
            point.setY(in.nextInt());
          } catch (NumberFormatException e) {
            point.setY(0);
            in.skipValue();
          }
          break;
        default:
          // Unknown keys are consumed so the loop stays in step with the reader.
          in.skipValue();
      }
    }
    in.endObject();
    return point;
  }
}
