/*
 * Carries what a scheduled action job works on, the active events and the action, and how
 * SchedulerService fires it; toString feeds the scheduler's debug log.
 */
package com.dorrerio.alert.scheduler;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;

/** What a scheduled action job works on (the events and the action) and how often it fires. */
public class TimerInfo {

  /**
   * The default of 1 means a single firing, because SchedulerService sets a repeat only above 1.
   * For 3 it uses a repeat count of 2, so the job fires three times.
   */
  private int totalFireCount = 1;
  /**
   * This is read only when totalFireCount is above 1, so its 0 default never reaches Quartz for a
   * single firing.
   */
  private long repeatIntervalMs = 0;
  private List<ActiveEvent> events;
  private ActionType action;

  public int getTotalFireCount() {
    return totalFireCount;
  }

  public void setTotalFireCount(int totalFireCount) {
    this.totalFireCount = totalFireCount;
  }

  public long getRepeatIntervalMs() {
    return repeatIntervalMs;
  }

  public void setRepeatIntervalMs(long repeatIntervalMs) {
    this.repeatIntervalMs = repeatIntervalMs;
  }

  public List<ActiveEvent> getEvents() {
    return events;
  }

  public void setEvents(List<ActiveEvent> events) {
    this.events = events;
  }

  public ActionType getAction() {
    return action;
  }

  public void setAction(ActionType action) {
    this.action = action;
  }

  @Override
  public String toString() {
    return "TimerInfo [totalFireCount=" + totalFireCount + ", repeatIntervalMs=" + repeatIntervalMs + ", events=" + events + ", action=" + action + "]";
  }
}
