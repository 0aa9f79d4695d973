/*
 * Preset report options: a Duration plus three flags, all starting as null or false.
 */
package com.dorrerio.alert.report.dto;

import com.dorrerio.tsdb.dto.common.Duration;

public class PresetOptionDTO {
  /**
   * Stays null until a caller sets it, since nothing here supplies a default Duration.
   */
  private Duration duration = null;
  private boolean cMode = false;
  private boolean online = false;
  private boolean viewByAuto = false;

  public Duration getDuration() {
    return duration;
  }

  public void setDuration(Duration duration) {
    this.duration = duration;
  }

  public boolean iscMode() {
    return cMode;
  }

  public void setcMode(boolean cMode) {
    this.cMode = cMode;
  }

  public boolean isOnline() {
    return online;
  }

  public void setOnline(boolean online) {
    this.online = online;
  }

  public boolean isViewByAuto() {
    return viewByAuto;
  }

  public void setViewByAuto(boolean viewByAuto) {
    this.viewByAuto = viewByAuto;
  }

  @Override
  public String toString() {
    // Prints only the three flags and leaves the duration out, so log lines built from it won't
    // show it.
    StringBuilder builder = new StringBuilder();
    builder.append("PresetOptionDTO [cMode=");
    builder.append(cMode);
    builder.append(", online=");
    builder.append(online);
    builder.append(", viewByAuto=");
    builder.append(viewByAuto);
    builder.append("]");
    return builder.toString();
  }
}
