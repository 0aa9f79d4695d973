/*
 * Serializable, JPA-embeddable settings of a threshold condition.
 * RuleRequestHandler.writeThreshold sends its eleven fields in declaration order after a presence
 * byte, 48 bytes in all: two bytes, four doubles, a byte, a short, two bytes and a double. The
 * encoder writes every value exactly as it is held, with no checks, so the defaults set by the
 * constructor reach the engine unchanged for any field nobody sets.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Settings of a threshold condition: the sample data type, the comparison operator, the threshold
 * that raises the alert (fThreshold) and the one that recovers it (frThreshold), the second pair for
 * range operators, and the window over which samples are taken.
 */
@Embeddable
public class ThresholdType implements Serializable {
  private static final long serialVersionUID = 3358612097514712870L;
  private byte dataType;
  private byte operator;
  private double fThreshold;
  private double sThreshold;
  /**
   * The recovery thresholds default to -1.0, while the raise thresholds default to 0.0.
   */
  private double frThreshold;
  private double srThreshold;
  private byte windowType;
  /**
   * A short, so it goes out as 2 bytes; its default of -1 is also sent as is.
   */
  private short timeWindow;
  private byte twUnit;
  private byte pctType;
  /**
   * Defaults to -1.0, together with pctType 0.
   */
  private double pct;

  /**
   * Every numeric field gets an explicit start value here. A condition whose ThresholdType is null
   * is sent as presence byte 0 instead of as these defaults.
   */
  public ThresholdType() {
    dataType = 0;
    operator = 0;
    fThreshold = 0.0;
    sThreshold = 0.0;
    frThreshold = -1.0;
    srThreshold = -1.0;
    windowType = 0;
    timeWindow = -1;
    twUnit = 0;
    pctType = 0;
    pct = -1.0;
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

  public byte getWindowType() {
    return windowType;
  }

  public void setWindowType(byte windowType) {
    this.windowType = windowType;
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

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ThresholdType [dataType=");
    builder.append(dataType);
    builder.append(", operator=");
    builder.append(operator);
    builder.append(", fThreshold=");
    builder.append(fThreshold);
    builder.append(", sThreshold=");
    builder.append(sThreshold);
    builder.append(", frThreshold=");
    builder.append(frThreshold);
    builder.append(", srThreshold=");
    builder.append(srThreshold);
    builder.append(", windowType=");
    builder.append(windowType);
    builder.append(", timeWindow=");
    builder.append(timeWindow);
    builder.append(", twUnit=");
    builder.append(twUnit);
    builder.append(", pctType=");
    builder.append(pctType);
    builder.append(", pct=");
    builder.append(pct);
    builder.append("]");
    return builder.toString();
  }
}
