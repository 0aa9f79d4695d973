/*
 * Holds three name and id pairs as an @Embeddable, Serializable value: metric with metricId, mg
 * with mgId, and mgType with mgTypeId. GraphContext holds one of these as its measure.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class GraphMeasure implements Serializable {

  private static final long serialVersionUID = -6126770269367834162L;
  private String metric;
  private int metricId;
  private String mg;
  private int mgId;
  private String mgType;
  private int mgTypeId;

  /**
   * Strings start empty and ids start at -1, so a new GraphMeasure returns no null from its
   * getters until a setter is given null.
   */
  public GraphMeasure() {
    metric = "";
    metricId = -1;
    mg = "";
    mgId = -1;
    mgType = "";
    mgTypeId = -1;
  }

  public String getMetric() {
    return metric;
  }

  public void setMetric(String metric) {
    this.metric = metric;
  }

  public int getMetricId() {
    return metricId;
  }

  public void setMetricId(int metricId) {
    this.metricId = metricId;
  }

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

  /**
   * Writes each name next to its id in declaration order on one line, printing the strings as they
   * are, without quotes.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("GraphMeasure [metric=");
    builder.append(metric);
    builder.append(", metricId=");
    builder.append(metricId);
    builder.append(", mg=");
    builder.append(mg);
    builder.append(", mgId=");
    builder.append(mgId);
    builder.append(", mgType=");
    builder.append(mgType);
    builder.append(", mgTypeId=");
    builder.append(mgTypeId);
    builder.append("]");
    return builder.toString();
  }

}
