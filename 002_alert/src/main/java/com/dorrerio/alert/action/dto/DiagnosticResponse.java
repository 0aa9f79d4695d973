/*
 * Mapped from the body of the tool's callback; alertId picks the ActionHistoryDiagnostic row, and
 * status and msg fill the two fields that row lacks.
 */
package com.dorrerio.alert.action.dto;

/** Result a diagnostic tool posts back to /alert/history/action/diagnostic for the pending row alertId. */
public class DiagnosticResponse {

  /**
   * Stays -1 when the callback body leaves alertId out.
   */
  private long alertId = -1;
  private String status;
  private String msg;

  public long getAlertId() {
    return alertId;
  }

  public void setAlertId(long alertId) {
    this.alertId = alertId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  @Override
  public String toString() {
    return "DiagnosticResponse [alertId=" + alertId + ", status=" + status + ", msg=" + msg + "]";
  }
}
