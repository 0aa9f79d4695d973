package com.dorrerio.alert.event.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary lines of the alerts that share one time. Two instances are equal when their times
 * are, which is how the summary finds the group of an alert.
 */
public class EventDataDTO {
  private long date;
  private List<EventInfo> events = new ArrayList<EventInfo>();

  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public List<EventInfo> getEvents() {
    return events;
  }

  public void setEvents(List<EventInfo> events) {
    this.events = events;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(date);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof EventDataDTO))
      return false;
    return date == ((EventDataDTO) obj).date;
  }

  @Override
  public String toString() {
    return "EventDataDTO [date=" + date + ", events=" + events + "]";
  }
}
