/*
 * Describes one threshold condition by pairing two MetricInformation references, group and graph,
 * with a graph type byte, a derived expression and a vector name. Fields are set and read through
 * plain accessors with no validation or copying. toString builds a one-line dump that prints null
 * for unset fields.
 */
package com.dorrerio.alert.extension.dto;

public class ThresholdConditionDTO {

  private MetricInformation groupInfo = null;
  private MetricInformation graphInfo = null;
  /**
   * Starts at 1 instead of the byte default 0, and setGraphType accepts any byte.
   */
  private byte graphType = 1;
  private String derivedExpression = null;
  private String vectorName = null;

  public MetricInformation getGroupInfo() {
    return groupInfo;
  }

  public void setGroupInfo(MetricInformation groupInfo) {
    this.groupInfo = groupInfo;
  }

  public MetricInformation getGraphInfo() {
    return graphInfo;
  }

  public void setGraphInfo(MetricInformation graphInfo) {
    this.graphInfo = graphInfo;
  }

  public byte getGraphType() {
    return graphType;
  }

  public void setGraphType(byte graphType) {
    this.graphType = graphType;
  }

  public String getDerivedExpression() {
    return derivedExpression;
  }

  public void setDerivedExpression(String derivedExpression) {
    this.derivedExpression = derivedExpression;
  }

  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

  @Override
  public String toString() {
    // The nested group and graph objects are appended through their own toString, so this output
    // depends on MetricInformation's formatting.
    StringBuilder builder = new StringBuilder();
    builder.append("ThresholdConditionDTO [groupInfo=");
    builder.append(groupInfo);
    builder.append(", graphInfo=");
    builder.append(graphInfo);
    builder.append(", graphType=");
    builder.append(graphType);
    builder.append(", derivedExpression=");
    builder.append(derivedExpression);
    builder.append(", vectorName=");
    builder.append(vectorName);
    builder.append("]");
    return builder.toString();
  }
}
