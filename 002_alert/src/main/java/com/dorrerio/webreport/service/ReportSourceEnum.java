package com.dorrerio.webreport.service;

/** Where a report request comes from, as its code in the request. */
public enum ReportSourceEnum {

  REPORT_FROM_ALERT(0);

  private final int reportSourceEnum;

  ReportSourceEnum(int reportSourceEnum) {
    this.reportSourceEnum = reportSourceEnum;
  }

  public int getReportSourceEnum() {
    return reportSourceEnum;
  }
}
