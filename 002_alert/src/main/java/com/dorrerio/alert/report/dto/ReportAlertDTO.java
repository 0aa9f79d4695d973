/*
 * Alert-specific report options: whether the alert gets its own graph, a chart type code, and the
 * alert's start and end values. All start at zero or false until set.
 */
package com.dorrerio.alert.report.dto;

public class ReportAlertDTO {
  
  private boolean seperateGraphForAlert= false;
  private int chartType = 0;
  /**
   * Both bounds are longs, and toString prints the end before the start, matching the field order.
   */
  private long alertEt = 0;
  private long alertSt = 0;
  
  public boolean isSeperateGraphForAlert() {
    return seperateGraphForAlert;
  }

  public void setSeperateGraphForAlert(boolean seperateGraphForAlert) {
    this.seperateGraphForAlert = seperateGraphForAlert;
  }

  public int getChartType() {
    return chartType;
  }

  public void setChartType(int chartType) {
    this.chartType = chartType;
  }

  public long getAlertEt() {
    return alertEt;
  }

  public void setAlertEt(long alertEt) {
    this.alertEt = alertEt;
  }

  public long getAlertSt() {
    return alertSt;
  }

  public void setAlertSt(long alertSt) {
    this.alertSt = alertSt;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ReportAlertDTO [seperateGraphForAlert=");
    builder.append(seperateGraphForAlert);
    builder.append(", chartType=");
    builder.append(chartType);
    builder.append(", alertEt=");
    builder.append(alertEt);
    builder.append(", alertSt=");
    builder.append(alertSt);
    builder.append("]");
    return builder.toString();
  }
}
