package com.dorrerio.alert.rule.dto;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Embeddable;

/**
 * A subject is the path of tags (Tier, Server, Instance, ...) a value belongs to. value holds the
 * sample value of the subject as text when the subject belongs to a metric of an alert.
 */
@Embeddable
public class Subject implements Serializable {
  private static final long serialVersionUID = -2204734377459307512L;
  private ArrayList<HierarchyInfo> tags;
  private String value;

  public Subject() {
    tags = new ArrayList<HierarchyInfo>();
    value = null;
  }

  public ArrayList<HierarchyInfo> getTags() {
    return tags;
  }

  public void setTags(ArrayList<HierarchyInfo> tags) {
    this.tags = tags;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Subject [tags=");
    builder.append(tags);
    builder.append(", value=");
    builder.append(value);
    builder.append("]");
    return builder.toString();
  }
}
