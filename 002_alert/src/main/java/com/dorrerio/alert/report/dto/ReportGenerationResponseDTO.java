/*
 * Outcome of a report generation: the report type, name, test run and a name field, a success flag
 * with a time value, the report path, a list of start and end time strings, a per-key
 * ReportTSDBStatusDTO map and an overall Status.
 */
package com.dorrerio.alert.report.dto;

import com.dorrerio.common.dto.Cctx;
import com.dorrerio.common.dto.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ReportGenerationResponseDTO {

  private Cctx cctx = null;
  /**
   * Defaults to 7 rather than -1, so an unset type still reads as that code.
   */
  private int rType = 7; // type of report
  private String rName = null;
  private int tr = -1; // Test Run
  private String tName = null;

  /**
   * trendEnable and reportGenStatus both start false, so a response that is never filled in shows
   * no trend and no success.
   */
  private boolean trendEnable = false;
  private boolean reportGenStatus = false; // true means report generation completed successfully
  private long reportGenTime = 0;
  private String rptPath = null;
  /**
   * Null until set. The getter hands back the live list, so callers that add to it change this
   * response.
   */
  private ArrayList<String> startEndTimeList = null;
  /**
   * LinkedHashMap keeps keys in insertion order, which is the order they print in toString and in
   * any iteration.
   */
  private LinkedHashMap<String, ReportTSDBStatusDTO> tsdbStatus = null;

  /**
   * The overall Status object is separate from the boolean success flag, and each is set on its
   * own.
   */
  private Status status = null;

  public Cctx getCctx() {
    return cctx;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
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

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public String gettName() {
    return tName;
  }

  public void settName(String tName) {
    this.tName = tName;
  }

  public boolean isTrendEnable() {
    return trendEnable;
  }

  public void setTrendEnable(boolean trendEnable) {
    this.trendEnable = trendEnable;
  }

  public boolean isReportGenStatus() {
    return reportGenStatus;
  }

  public void setReportGenStatus(boolean reportGenStatus) {
    this.reportGenStatus = reportGenStatus;
  }

  public long getReportGenTime() {
    return reportGenTime;
  }

  public void setReportGenTime(long reportGenTime) {
    this.reportGenTime = reportGenTime;
  }

  public String getRptPath() {
    return rptPath;
  }

  public void setRptPath(String rptPath) {
    this.rptPath = rptPath;
  }

  public ArrayList<String> getStartEndTimeList() {
    return startEndTimeList;
  }

  public void setStartEndTimeList(ArrayList<String> startEndTimeList) {
    this.startEndTimeList = startEndTimeList;
  }

  public LinkedHashMap<String, ReportTSDBStatusDTO> getTsdbStatus() {
    return tsdbStatus;
  }

  public void setTsdbStatus(LinkedHashMap<String, ReportTSDBStatusDTO> tsdbStatus) {
    this.tsdbStatus = tsdbStatus;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Prints every field except cctx, and the nested map and Status print through their own
    // toString.
    builder.append("ReportGenerationResponseDTO [rType=");
    builder.append(rType);
    builder.append(", rName=");
    builder.append(rName);
    builder.append(", tr=");
    builder.append(tr);
    builder.append(", tName=");
    builder.append(tName);
    builder.append(", trendEnable=");
    builder.append(trendEnable);
    builder.append(", reportGenStatus=");
    builder.append(reportGenStatus);
    builder.append(", reportGenTime=");
    builder.append(reportGenTime);
    builder.append(", rptPath=");
    builder.append(rptPath);
    builder.append(", startEndTimeList=");
    builder.append(startEndTimeList);
    builder.append(", tsdbStatus=");
    builder.append(tsdbStatus);
    builder.append(", status=");
    builder.append(status);
    builder.append("]");
    return builder.toString();
  }
}
