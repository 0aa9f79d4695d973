/*
 * Describes one alert condition: its name and id, group and graph MetricInformation, graph and
 * data type, derived expression, operator, threshold and minimum-difference settings, NaN
 * handling, and vector mode and name. It also carries a sorted map of ConditionCommonVectorData
 * and a ThresholdConditionDTO. Every field is set and read through plain accessors, with no
 * validation. Equality depends only on conditionId, so two conditions with the same id are
 * interchangeable as keys.
 */
package com.dorrerio.alert.extension.dto;

import java.util.TreeMap;

public class ConditionDTO {

  private String name = null; 
  /**
   * Starts at -1, so two DTOs that were never given an id compare equal.
   */
  private int conditionId = -1;
  private MetricInformation groupInfo = null;
  private MetricInformation graphInfo = null;
  private byte graphType = 1;
  private String derivedExpression = null;
  private byte dataType = 0;
  /**
   * operator starts at 3, dataType at 0 and graphType at 1; these byte codes are not interpreted
   * in this class.
   */
  private byte operator = 3;
  private String baselineName = null;
  /**
   * threshold and minDiffValue both start at -50, and minDiff starts at false.
   */
  private double threshold = -50;
  private byte conditionType = 0;
  private boolean minDiff = false;
  private double minDiffValue = -50;
  /**
   * Defaults to false.
   */
  private boolean treatedAsTrueForNaN = false;
  private byte vectorMode = 0;
  private String vectorName = null;
  
  /**
   * Null until set, unlike ConditionCommonVectorData's per-vector map, which is created eagerly.
   * Being a TreeMap, it iterates its keys in sorted order.
   */
  private TreeMap<String, ConditionCommonVectorData> conditionCommonVectorMap = null;
  private String metaData = null;
  
  //Threshold condition information
  private ThresholdConditionDTO thresholdConditionDTO = null;

  public String getMetaData() {
    return metaData;
  }

  public void setMetaData(String metaData) {
    this.metaData = metaData;
  }

  /**
   * Returns the live map, or null if none was set.
   */
  public TreeMap<String, ConditionCommonVectorData> getConditionCommonVectorMap() {
    return conditionCommonVectorMap;
  }

  public void setConditionCommonVectorMap(TreeMap<String, ConditionCommonVectorData> conditionCommonVectorMap) {
    this.conditionCommonVectorMap = conditionCommonVectorMap;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public int getConditionId() {
    return conditionId;
  }

  public void setConditionId(int conditionId) {
    this.conditionId = conditionId;
  }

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

  public byte getDataType() {
    return dataType;
  }

  public String getDerivedExpression() {
    return derivedExpression;
  }

  public void setDerivedExpression(String derivedExpression) {
    this.derivedExpression = derivedExpression;
  }

  public void setDataType(byte dataType) {
    this.dataType = dataType;
  }

  public byte getOperator() {
    return operator;
  }

  public void setOperator(byte operator) {
    this.operator = operator;
  }

  public String getBaselineName() {
    return baselineName;
  }

  public void setBaselineName(String baselineName) {
    this.baselineName = baselineName;
  }

  public double getThreshold() {
    return threshold;
  }

  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }

  public byte getConditionType() {
    return conditionType;
  }

  public void setConditionType(byte conditionType) {
    this.conditionType = conditionType;
  }

  public boolean isMinDiff() {
    return minDiff;
  }

  public void setMinDiff(boolean minDiff) {
    this.minDiff = minDiff;
  }

  public double getMinDiffValue() {
    return minDiffValue;
  }

  public void setMinDiffValue(double minDiffValue) {
    this.minDiffValue = minDiffValue;
  }

  public boolean isTreatedAsTrueForNaN() {
    return treatedAsTrueForNaN;
  }

  public void setTreatedAsTrueForNaN(boolean treatedAsTrueForNaN) {
    this.treatedAsTrueForNaN = treatedAsTrueForNaN;
  }

  public byte getVectorMode() {
    return vectorMode;
  }

  public void setVectorMode(byte vectorMode) {
    this.vectorMode = vectorMode;
  }

  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

  public ThresholdConditionDTO getThresholdConditionDTO() {
    return thresholdConditionDTO;
  }

  public void setThresholdConditionDTO(ThresholdConditionDTO thresholdConditionDTO) {
    this.thresholdConditionDTO = thresholdConditionDTO;
  }

  /**
   * A constant that stays consistent with equals, since equal DTOs always share it; every
   * ConditionDTO lands in the same hash bucket.
   */
  @Override
  public int hashCode() {
    return 22;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    if (getClass() != obj.getClass())
      return false;

    ConditionDTO other = (ConditionDTO) obj;
    if (this.conditionId != other.conditionId) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // groupInfo and graphInfo print through string concatenation, which shows "null" when they are
    // unset.
    return "ConditionDTO [name=" + name + ", conditionId = " + conditionId + ", groupInfo=" + groupInfo + ", graphInfo="
        + graphInfo + ", graphType=" + graphType + ", derivedExpression=" + derivedExpression + ", dataType=" + dataType
        + ", operator=" + operator + ", baselineName=" + baselineName + ", threshold=" + threshold + ", conditionType="
        + conditionType + ", minDiff=" + minDiff + ", minDiffValue=" + minDiffValue + ", treatedAsTrueForNaN="
        + treatedAsTrueForNaN + ", vectorMode=" + vectorMode + ", vectorName=" + vectorName + ", metaData=" + metaData;
  }
}
