/*
 * Holds one condition's aggregate values (current, previous and baseline values, a vector total
 * and a satisfied flag) plus a map of ConditionPerVectorData keyed by vector name. It is
 * Serializable, as is ConditionPerVectorData.
 */
package com.dorrerio.alert.extension.dto;

import java.io.Serializable;
import java.util.HashMap;

public class ConditionCommonVectorData implements Serializable {
  /**
   * Fixed so that serialized instances stay readable; changing it makes earlier serialized data
   * fail to deserialize.
   */
  private static final long serialVersionUID = 192809831335415L;

  /**
   * The numeric fields all start at 0 and satisfied starts at false.
   */
  private double currentValue = 0 ;
  private double prevValue = 0;
  private double totalVector = 0;
  private boolean satisfied = false;
  private double baselineValue = 0;
  
  //Per-vector data keyed by vector name
  private HashMap<String, ConditionPerVectorData> perVectorMap = new HashMap<String, ConditionPerVectorData>(); 

  public double getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(double currentValue) {
    this.currentValue = currentValue;
  }

  public double getPrevValue() {
    return prevValue;
  }

  public void setPrevValue(double prevValue) {
    this.prevValue = prevValue;
  }

  public double getTotalVector() {
    return totalVector;
  }

  public void setTotalVector(double totalVector) {
    this.totalVector = totalVector;
  }

  public boolean isSatisfied() {
    return satisfied;
  }

  public void setSatisfied(boolean satisfied) {
    this.satisfied = satisfied;
  }

  public double getBaselineValue() {
    return baselineValue;
  }

  public void setBaselineValue(double baselineValue) {
    this.baselineValue = baselineValue;
  }

  /**
   * When the field is null, this returns a fresh empty map that is not stored, so entries put into
   * it are lost. Otherwise it returns the live map, and caller changes affect this object.
   */
  public HashMap<String, ConditionPerVectorData> getPerVectorMap() {
    if (perVectorMap == null)
      return new HashMap<String, ConditionPerVectorData>();

    return perVectorMap;
  }

  /**
   * Accepts null, which later makes getPerVectorMap hand out throwaway maps.
   */
  public void setPerVectorMap(HashMap<String, ConditionPerVectorData> perVectorMap) {
    this.perVectorMap = perVectorMap;
  }

  @Override
  public String toString() {
    return "ConditonCommonVectorData [currentValue=" + currentValue + ", prevValue=" + prevValue + ", totalVector="
        + totalVector + ", satisfied=" + satisfied + ", baselineValue=" + baselineValue + ", perVectorMap="
        + perVectorMap + "]";
  }
}
