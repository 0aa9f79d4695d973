/*
 * Basic report settings for a report request. The ints start at -1 and the name at null until set.
 */
package com.dorrerio.alert.report.dto;

import com.dorrerio.webreport.service.ReportSourceEnum;

public class BasicOptionDTO {
  private int tr = -1; // Test Run
  private int rType = -1; // Type of Report
  private String rName = null;
  /**
   * Starts as the REPORT_FROM_ALERT code taken from ReportSourceEnum rather than -1.
   */
  private int rptSource = ReportSourceEnum.REPORT_FROM_ALERT.getReportSourceEnum();

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public int getrType() {
    return rType;
  }

  public void setrType(int rType) {
    this.rType = rType;
  }

  public String getrName() {
    return rName;
  }

  public void setrName(String rName) {
    this.rName = rName;
  }

  public int getRptSource() {
    return rptSource;
  }

  public void setRptSource(int rptSource) {
    this.rptSource = rptSource;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("BasicOptionDTO [tr=");
    builder.append(tr);
    builder.append(", rType=");
    builder.append(rType);
    builder.append(", rName=");
    builder.append(rName);
    builder.append(", rptSource=");
    builder.append(rptSource);
    builder.append("]");
    return builder.toString();
  }
}
