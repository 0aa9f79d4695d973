package com.dorrerio.alert.event.dto;

import java.util.List;

/**
 * A group of events sent with a history request.
 */
public class EventsWrapper {
  private List<ActiveEvent> events = null;

  public List<ActiveEvent> getEvents() {
    return events;
  }

  public void setEvents(List<ActiveEvent> events) {
    this.events = events;
  }

  @Override
  public String toString() {
    return "EventsWrapper [events=" + events + "]";
  }
}
