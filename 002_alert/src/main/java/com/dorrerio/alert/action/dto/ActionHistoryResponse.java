/*
 * Reply bean filled by the handler: the history rows found, plus a Status for the outcome.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.common.dto.Status;

import java.util.List;

/** Reply of the /alert/history/action calls. */
public class ActionHistoryResponse {

  /**
   * Both fields start null, so a reply that was never filled carries neither rows nor a status.
   */
  private List<ActionHistory> actionsHistory = null;
  private Status status = null;

  public List<ActionHistory> getActionsHistory() {
    return actionsHistory;
  }

  public void setActionsHistory(List<ActionHistory> actionsHistory) {
    this.actionsHistory = actionsHistory;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public String toString() {
    return "ActionHistoryResponse [actionsHistory=" + actionsHistory + ", status=" + status + "]";
  }
}
