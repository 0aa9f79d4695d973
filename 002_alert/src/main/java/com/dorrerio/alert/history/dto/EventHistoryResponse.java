/*
 * The response body of a history query has the same shape as the active-event reply but carries
 * EventHistory rows. The Status, the per-severity EventCounts and the rows all start null, so any
 * part left unset stays null in the reply.
 */
package com.dorrerio.alert.history.dto;

import com.dorrerio.alert.event.dto.EventCounts;
import com.dorrerio.common.dto.Status;

import java.util.List;

public class EventHistoryResponse {
  private Status status = null;
  private List<EventCounts> counter = null;
  private List<EventHistory> events = null;

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public List<EventCounts> getCounter() {
    return counter;
  }

  public void setCounter(List<EventCounts> counter) {
    this.counter = counter;
  }

  public List<EventHistory> getEvents() {
    return events;
  }

  public void setEvents(List<EventHistory> events) {
    this.events = events;
  }

  @Override
  public String toString() {
    // Each list prints through its own toString, and an unset part shows as "null".
    StringBuilder builder = new StringBuilder();
    builder.append("EventHistoryResponse [status=");
    builder.append(status);
    builder.append(", counter=");
    builder.append(counter);
    builder.append(", events=");
    builder.append(events);
    builder.append("]");
    return builder.toString();
  }
}
