/*
 * Holds the settings of a forecast condition in fifteen byte, short and double fields with a
 * getter and setter each, and prints them all in declaration order from toString. It is
 * @Embeddable and Serializable, so it is stored inside an owning entity and can be written with
 * Java serialization. Condition refers to it through its forcastType field.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ForcastType implements Serializable {

  /**
   * Fixed serialization version; a different value makes earlier serialized instances unreadable.
   */
  private static final long serialVersionUID = -4340461873322948537L;
  private byte dataType;
  private byte operator;
  private short timeWindow;
  private byte twUnit;
  private byte windowType;
  private short trendWindow;
  private byte trendWindowUnit;
  private byte pctType;
  private double pct;
  private byte forecastModel;
  /**
   * A byte setting of this object, separate from Condition's forcastType field, which holds a
   * whole ForcastType instance; the two differ by one letter, so check which one a getter call
   * reaches.
   */
  private byte forecastType;
  private double fThreshold;
  private double sThreshold;
  private double frThreshold;
  private double srThreshold;

  /**
   * All four thresholds start at -1.0, as does pct, and timeWindow and trendWindow start at -1;
   * the byte settings start at 0. This differs from ChangeType, where fThreshold and sThreshold
   * start at 0.0, so the same property name has a different default in the two classes.
   */
  public ForcastType() {

    dataType = 0;
    operator = 0;
    timeWindow = -1;
    twUnit = 0;
    windowType = 0;
    trendWindow = -1;
    trendWindowUnit = 0;
    pctType = 0;
    pct = -1.0;
    forecastModel = 0;
    forecastType = 0;
    fThreshold = -1.0;
    sThreshold = -1.0;
    frThreshold = -1.0;
    srThreshold = -1.0;

  }

  public byte getDataType() {
    return dataType;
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

  public short getTimeWindow() {
    return timeWindow;
  }

  public void setTimeWindow(short timeWindow) {
    this.timeWindow = timeWindow;
  }

  public byte getTwUnit() {
    return twUnit;
  }

  public void setTwUnit(byte twUnit) {
    this.twUnit = twUnit;
  }

  public byte getWindowType() {
    return windowType;
  }

  public void setWindowType(byte windowType) {
    this.windowType = windowType;
  }

  public short getTrendWindow() {
    return trendWindow;
  }

  public void setTrendWindow(short trendWindow) {
    this.trendWindow = trendWindow;
  }

  public byte getTrendWindowUnit() {
    return trendWindowUnit;
  }

  public void setTrendWindowUnit(byte trendWindowUnit) {
    this.trendWindowUnit = trendWindowUnit;
  }

  public byte getPctType() {
    return pctType;
  }

  public void setPctType(byte pctType) {
    this.pctType = pctType;
  }

  public double getPct() {
    return pct;
  }

  public void setPct(double pct) {
    this.pct = pct;
  }

  public byte getForecastModel() {
    return forecastModel;
  }

  public void setForecastModel(byte forecastModel) {
    this.forecastModel = forecastModel;
  }

  public byte getForecastType() {
    return forecastType;
  }

  public void setForecastType(byte forecastType) {
    this.forecastType = forecastType;
  }

  /**
   * Keeps a lower-case f after get and set, as ChangeType does, so the derived property name is
   * fThreshold; the same holds for getsThreshold and setsThreshold below.
   */
  public double getfThreshold() {
    return fThreshold;
  }

  public void setfThreshold(double fThreshold) {
    this.fThreshold = fThreshold;
  }

  public double getsThreshold() {
    return sThreshold;
  }

  public void setsThreshold(double sThreshold) {
    this.sThreshold = sThreshold;
  }

  public double getFrThreshold() {
    return frThreshold;
  }

  public void setFrThreshold(double frThreshold) {
    this.frThreshold = frThreshold;
  }

  public double getSrThreshold() {
    return srThreshold;
  }

  public void setSrThreshold(double srThreshold) {
    this.srThreshold = srThreshold;
  }

  /**
   * Writes all fifteen fields on one line in declaration order, so forecastModel and forecastType
   * appear between pct and the thresholds. All fields are primitives, so no null appears.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ForcastType [dataType=");
    builder.append(dataType);
    builder.append(", operator=");
    builder.append(operator);
    builder.append(", timeWindow=");
    builder.append(timeWindow);
    builder.append(", twUnit=");
    builder.append(twUnit);
    builder.append(", windowType=");
    builder.append(windowType);
    builder.append(", trendWindow=");
    builder.append(trendWindow);
    builder.append(", trendWindowUnit=");
    builder.append(trendWindowUnit);
    builder.append(", pctType=");
    builder.append(pctType);
    builder.append(", pct=");
    builder.append(pct);
    builder.append(", forecastModel=");
    builder.append(forecastModel);
    builder.append(", forecastType=");
    builder.append(forecastType);
    builder.append(", fThreshold=");
    builder.append(fThreshold);
    builder.append(", sThreshold=");
    builder.append(sThreshold);
    builder.append(", frThreshold=");
    builder.append(frThreshold);
    builder.append(", srThreshold=");
    builder.append(srThreshold);
    builder.append("]");
    return builder.toString();
  }

}
