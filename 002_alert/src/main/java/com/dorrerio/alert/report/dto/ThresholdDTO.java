/*
 * Holds three double levels, min, maj and cri, each starting at -1.0, with a toString that lists
 * all three.
 */
package com.dorrerio.alert.report.dto;

public class ThresholdDTO {

  /**
   * No setter checks the order or range of the values, and a level that is never set stays at
   * -1.0.
   */
  private double min = -1.0;
  private double maj = -1.0;
  private double cri = -1.0;
  
  public double getMin() {
    return min;
  }
  
  public void setMin(double min) {
    this.min = min;
  }
  
  public double getMaj() {
    return maj;
  }
  
  public void setMaj(double maj) {
    this.maj = maj;
  }
  
  public double getCri() {
    return cri;
  }
  
  public void setCri(double cri) {
    this.cri = cri;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ThresholdDTO [min=");
    builder.append(min);
    builder.append(", maj=");
    builder.append(maj);
    builder.append(", cri=");
    builder.append(cri);
    builder.append("]");
    return builder.toString();
  }
}
