/*
 * Adds the JFR subject, test run and duration to the alertId and url inherited from
 * DiagnosticActionRequest; the whole object makes up the request sent to the diagnostic tool.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.alert.rule.dto.Subject;

/** JFR start request for one subject: the test run and the recording duration (for example "30s"). */
public class DiagnosticJFRRequest extends DiagnosticActionRequest {

  private Subject subject;
  /**
   * Text here, while the history rows keep tr as an int.
   */
  private String tr;
  private String duration;

  public Subject getSubject() {
    return subject;
  }

  public void setSubject(Subject subject) {
    this.subject = subject;
  }

  public String getTr() {
    return tr;
  }

  public void setTr(String tr) {
    this.tr = tr;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  @Override
  public String toString() {
    return "DiagnosticJFRRequest [subject=" + subject + ", tr=" + tr + ", duration=" + duration + ", alertId=" + alertId + ", url=" + url + "]";
  }
}
