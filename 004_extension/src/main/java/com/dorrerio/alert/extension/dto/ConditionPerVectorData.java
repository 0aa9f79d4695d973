/*
 * Holds one vector's state for a condition: a load value, a current value and a satisfied flag,
 * plus per-threshold data keyed by string. reset returns the three scalars to their starting
 * values and leaves the threshold map untouched.
 */
package com.dorrerio.alert.extension.dto;

import java.io.Serializable;
import java.util.HashMap;

public class ConditionPerVectorData implements Serializable {
  /**
   * Fixed so that serialized instances stay readable across builds of this class.
   */
  private static final long serialVersionUID = 192801112235415L;
  
  /**
   * loadValue starts at -1, while satisfied and currentValue take the defaults false and 0; reset
   * restores exactly these values.
   */
  private double loadValue = -1;
  private boolean satisfied;
  private double currentValue;
  /**
   * Created eagerly. The getter returns this live map, and the setter may replace it, including
   * with null.
   */
  private HashMap<String, ConditionThresholdPerVectorData> thresholdPerVectorMap = new HashMap<String, ConditionThresholdPerVectorData>();
  
  public double getLoadValue() {
    return loadValue;
  }
  
  public void setLoadValue(double loadValue) {
    this.loadValue = loadValue;
  }

  public boolean isSatisfied() {
    return satisfied;
  }

  public void setSatisfied(boolean satisfied) {
    this.satisfied = satisfied;
  }

  public double getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(double currentValue) {
    this.currentValue = currentValue;
  }

  public HashMap<String, ConditionThresholdPerVectorData> getThresholdPerVectorMap() {
    return thresholdPerVectorMap;
  }

  public void setThresholdPerVectorMap(HashMap<String, ConditionThresholdPerVectorData> thresholdPerVectorMap) {
    this.thresholdPerVectorMap = thresholdPerVectorMap;
  }
  
  /**
   * Does not clear thresholdPerVectorMap, so its entries keep their values until each is reset or
   * the map is replaced.
   */
  public void reset(){
    loadValue = -1;
    currentValue = 0; 
    satisfied = false;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ConditionPerVectorData [loadValue=");
    builder.append(loadValue);
    builder.append(", satisfied=");
    builder.append(satisfied);
    builder.append(", currentValue=");
    builder.append(currentValue);
    builder.append(", thresholdPerVectorMap=");
    // Prints each map entry through ConditionThresholdPerVectorData.toString.
    builder.append(thresholdPerVectorMap);
    builder.append("]");
    return builder.toString();
  }
}
