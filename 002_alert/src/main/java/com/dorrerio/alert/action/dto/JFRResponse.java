package com.dorrerio.alert.action.dto;

import com.dorrerio.common.dto.Status;

/** Reply of the diagnostic tools to a JFR start request. */
public class JFRResponse {

  private Status status = null;

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public String toString() {
    return "JFRResponse [status=" + status + "]";
  }
}
