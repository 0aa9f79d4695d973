package com.dorrerio.alert.event.dto;

/**
 * One line of the alert summary: the active id, the alert's subject and its summary severity.
 */
public class EventInfo {
  private String id;
  private String msg;
  private String severity;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public String getSeverity() {
    return severity;
  }

  public void setSeverity(String severity) {
    this.severity = severity;
  }

  @Override
  public String toString() {
    return "EventInfo [id=" + id + ", msg=" + msg + ", severity=" + severity + "]";
  }
}
