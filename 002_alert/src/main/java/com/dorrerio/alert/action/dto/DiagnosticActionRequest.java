package com.dorrerio.alert.action.dto;

/**
 * Common part of the requests sent to the diagnostic tools: the id of the pending history row and
 * the URL the tool posts its result back to.
 */
public class DiagnosticActionRequest {

  protected long alertId = -1;
  protected String url;

  public long getAlertId() {
    return alertId;
  }

  public void setAlertId(long alertId) {
    this.alertId = alertId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
