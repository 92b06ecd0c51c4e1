/*
 * Top level of the parsed feed: a list of section groups read from the JSON key "substructure".
 */
package com.quaravex.bannerwidget.widget.model;

import com.google.gson.annotations.SerializedName;
import com.quaravex.bannerwidget.widget.model.section.SectionGroup;

import java.util.List;

public class Feed {

  @SerializedName("substructure")
  private List<SectionGroup> sections;

  public List<SectionGroup> getSections() {
    return sections;
  }
}
