/*
 * Holds a load value and a current value for one threshold of one vector. reset restores both to
 * their starting values of -1 and 0.
 */
package com.dorrerio.alert.extension.dto;

public class ConditionThresholdPerVectorData {

  private static final long serialVersionUID = 7654321338854253L;
  
  /**
   * Starts at -1, while currentValue takes the default 0.
   */
  private double loadValue = -1;
  private double currentValue;
  
  public double getLoadValue() {
    return loadValue;
  }
  
  public void setLoadValue(double loadValue) {
    this.loadValue = loadValue;
  }

  public double getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(double currentValue) {
    this.currentValue = currentValue;
  }
  
  /**
   * Restores the construction state, so a reset instance cannot be told apart from a new one.
   */
  public void reset(){
    loadValue = -1;
    currentValue = 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ConditionThresholdPerVectorData [loadValue=");
    builder.append(loadValue);
    builder.append(", currentValue=");
    builder.append(currentValue);
    builder.append("]");
    return builder.toString();
  }
  
}
