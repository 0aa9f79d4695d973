/*
 * Plain holder for the measure side of a graph: each field is set through its setter and read back
 * unchanged, with no checks and no link kept between a name and its id. toString prints every
 * field on one line for logs.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.Arrays;

/**
 * What is measured: the metric group (name, id, type) and its metrics. metric names the graph of a
 * single-metric context; metrics and metricIds list the metrics asked for.
 */
public class MeasureCtx {

  private String mg;
  /**
   * Starts at -1, not the int default 0, and stays -1 until setMgId is called; mgTypeId below does
   * the same.
   */
  private int mgId = -1;
  private String mgType;
  private int mgTypeId = -1;
  private String metric;
  /**
   * Both arrays are held by reference: the setter stores the caller's array and the getter returns
   * that same array, so a change made through either shows here.
   */
  private String[] metrics;
  private int[] metricIds;
  /**
   * Stays 0 until set; nothing in this class reads or checks its value.
   */
  private short showTogether;

  public String getMg() {
    return mg;
  }

  public void setMg(String mg) {
    this.mg = mg;
  }

  public int getMgId() {
    return mgId;
  }

  public void setMgId(int mgId) {
    this.mgId = mgId;
  }

  public String getMgType() {
    return mgType;
  }

  public void setMgType(String mgType) {
    this.mgType = mgType;
  }

  public int getMgTypeId() {
    return mgTypeId;
  }

  public void setMgTypeId(int mgTypeId) {
    this.mgTypeId = mgTypeId;
  }

  public String getMetric() {
    return metric;
  }

  public void setMetric(String metric) {
    this.metric = metric;
  }

  public String[] getMetrics() {
    return metrics;
  }

  public void setMetrics(String[] metrics) {
    this.metrics = metrics;
  }

  public int[] getMetricIds() {
    return metricIds;
  }

  public void setMetricIds(int[] metricIds) {
    this.metricIds = metricIds;
  }

  public short getShowTogether() {
    return showTogether;
  }

  public void setShowTogether(short showTogether) {
    this.showTogether = showTogether;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the contents, or "null" for an unset array, so a fresh object shows
    // mgId=-1, mgTypeId=-1, metrics=null and metricIds=null.
    return "MeasureCtx [mg=" + mg + ", mgId=" + mgId + ", mgType=" + mgType + ", mgTypeId=" + mgTypeId + ", metric=" + metric
        + ", metrics=" + Arrays.toString(metrics) + ", metricIds=" + Arrays.toString(metricIds) + ", showTogether=" + showTogether + "]";
  }
}
