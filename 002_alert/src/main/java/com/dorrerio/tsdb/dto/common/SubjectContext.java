package com.dorrerio.tsdb.dto.common;

import java.util.List;

/** The subject of a graph as its ordered tags. */
public class SubjectContext {

  private List<SubjectTags> tags;

  public List<SubjectTags> getTags() {
    return tags;
  }

  public void setTags(List<SubjectTags> tags) {
    this.tags = tags;
  }

  @Override
  public String toString() {
    return "SubjectContext [tags=" + tags + "]";
  }
}
