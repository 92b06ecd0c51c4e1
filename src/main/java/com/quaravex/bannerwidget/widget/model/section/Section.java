/*
 * One section in the feed, holding its widget settings under the JSON key "metadata".
 */
package com.quaravex.bannerwidget.widget.model.section;

import com.google.gson.annotations.SerializedName;
import com.quaravex.bannerwidget.widget.model.section.metadata.WidgetConfig;

public class Section {

  @SerializedName("metadata")
  private WidgetConfig metadata;

  public WidgetConfig getMetadata() {
    return metadata;
  }
}
