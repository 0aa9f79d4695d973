package com.dorrerio.alert.action.dto;

/**
 * Report settings of a mail action: all graphs of the alert or a favourite/template (favOrTempType
 * is the metric option code, as text), a window of duration minutes around the alert, and the
 * report type (1 word, 2 HTML, other values the stats grid).
 */
public class Report {

  private boolean enable = false;
  private boolean allGraph = false;
  private String favOrTempType = "";
  private String favOrTempName = "";
  private int duration = 30;
  private int type = 0;
  private boolean chartIncluded = false;

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public boolean isAllGraph() {
    return allGraph;
  }

  public void setAllGraph(boolean allGraph) {
    this.allGraph = allGraph;
  }

  public String getFavOrTempType() {
    return favOrTempType;
  }

  public void setFavOrTempType(String favOrTempType) {
    this.favOrTempType = favOrTempType;
  }

  public String getFavOrTempName() {
    return favOrTempName;
  }

  public void setFavOrTempName(String favOrTempName) {
    this.favOrTempName = favOrTempName;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public boolean isChartIncluded() {
    return chartIncluded;
  }

  public void setChartIncluded(boolean chartIncluded) {
    this.chartIncluded = chartIncluded;
  }

  @Override
  public String toString() {
    return "Report [enable=" + enable + ", allGraph=" + allGraph + ", favOrTempType=" + favOrTempType + ", favOrTempName="
        + favOrTempName + ", duration=" + duration + ", type=" + type + ", chartIncluded=" + chartIncluded + "]";
  }
}
