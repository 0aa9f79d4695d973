package com.dorrerio.alert.event.dto;

import com.dorrerio.common.dto.Status;

import java.util.ArrayList;

/**
 * Alert summary of a test run: the latest alerts grouped by time, and the number of active alerts.
 */
public class Events {
  private Status status = null;
  private int count = 0;
  private ArrayList<EventDataDTO> items = null;

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public ArrayList<EventDataDTO> getItems() {
    return items;
  }

  public void setItems(ArrayList<EventDataDTO> items) {
    this.items = items;
  }

  @Override
  public String toString() {
    return "Events [status=" + status + ", count=" + count + ", items=" + items + "]";
  }
}
