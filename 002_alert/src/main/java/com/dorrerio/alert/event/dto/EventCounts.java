package com.dorrerio.alert.event.dto;

/**
 * Number of events of one severity, named as in EventUtility ("Critical", "Major", ...).
 */
public class EventCounts {
  private String name;
  private long count;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getCount() {
    return count;
  }

  public void setCount(long count) {
    this.count = count;
  }

  @Override
  public String toString() {
    return "EventCounts [name=" + name + ", count=" + count + "]";
  }
}
