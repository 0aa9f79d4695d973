/*
 * Wraps a single boolean option that starts false, with a getter, a setter and a toString that
 * prints its value.
 */
package com.dorrerio.alert.report.dto;

public class StatsOptionDTO {

  private boolean shwAllDataSam = false;

  public boolean isShwAllDataSam() {
    return shwAllDataSam;
  }

  public void setShwAllDataSam(boolean shwAllDataSam) {
    this.shwAllDataSam = shwAllDataSam;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("StatsOptionDTO [shwAllDataSam=");
    builder.append(shwAllDataSam);
    builder.append("]");
    return builder.toString();
  }
}
