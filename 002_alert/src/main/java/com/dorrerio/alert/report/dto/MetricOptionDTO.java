/*
 * Report metric options: a byte option code starting at -1, three string settings starting at
 * null, a chart flag starting true, and an array of ReportSetInfoDTO selections.
 */
package com.dorrerio.alert.report.dto;

import java.util.Arrays;

public class MetricOptionDTO {

  private byte mOpt = -1;
  private String tName = null;
  private boolean inChart = true;
  private String glbCT = null;
  private String excelTemplate = null;
  /**
   * Null until set. The setter keeps the caller's array itself, so later edits to that array show
   * through this object.
   */
  private ReportSetInfoDTO[] selMtrData = null;

  public byte getmOpt() {
    return mOpt;
  }

  public void setmOpt(byte mOpt) {
    this.mOpt = mOpt;
  }

  public String gettName() {
    return tName;
  }

  public void settName(String tName) {
    this.tName = tName;
  }

  public boolean isInChart() {
    return inChart;
  }

  public void setInChart(boolean inChart) {
    this.inChart = inChart;
  }

  public String getGlbCT() {
    return glbCT;
  }

  public void setGlbCT(String glbCT) {
    this.glbCT = glbCT;
  }

  public String getExcelTemplate() {
    return excelTemplate;
  }

  public void setExcelTemplate(String excelTemplate) {
    this.excelTemplate = excelTemplate;
  }

  public ReportSetInfoDTO[] getSelMtrData() {
    return selMtrData;
  }

  public void setSelMtrData(ReportSetInfoDTO[] selMtrData) {
    this.selMtrData = selMtrData;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MetricOptionDTO [mOpt=");
    builder.append(mOpt);
    builder.append(", tName=");
    builder.append(tName);
    builder.append(", inChart=");
    builder.append(inChart);
    builder.append(", glbCT=");
    builder.append(glbCT);
    builder.append(", excelTemplate=");
    builder.append(excelTemplate);
    builder.append(", selMtrData=");
    // Arrays.toString prints each element, or null when no selection is set, rather than the
    // array's identity hash.
    builder.append(Arrays.toString(selMtrData));
    builder.append("]");
    return builder.toString();
  }
}
