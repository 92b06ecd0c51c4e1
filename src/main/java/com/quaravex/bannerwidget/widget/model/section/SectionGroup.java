/*
 * A group of sections, read from a nested "substructure" array inside each top-level entry.
 */
package com.quaravex.bannerwidget.widget.model.section;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionGroup {

  @SerializedName("substructure")
  private List<Section> sections;

  public List<Section> getSections() {
    return sections;
  }
}
