package com.dorrerio.alert.maintenance.dto;

import com.dorrerio.alert.rule.dto.Subject;

/**
 * What a maintenance applies to: its subject, and the subject's tag values joined by "&gt;"
 * (tagInfo), which is set from the subject whenever the maintenance is saved.
 */
public class MaintenanceAttributes {
  private Subject subject = new Subject();
  private String tagInfo = "Default";

  public Subject getSubject() {
    return subject;
  }

  public void setSubject(Subject subject) {
    this.subject = subject;
  }

  public String getTagInfo() {
    return tagInfo;
  }

  public void setTagInfo(String tagInfo) {
    this.tagInfo = tagInfo;
  }

  @Override
  public String toString() {
    return "MaintenanceAttributes [subject=" + subject + ", tagInfo=" + tagInfo + "]";
  }
}
