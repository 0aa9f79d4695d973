/*
 * Holds the settings of a change condition in fourteen byte, short and double fields, each exposed
 * through a getter and setter, with toString listing them in declaration order. It is @Embeddable,
 * so it is persisted as part of an owning entity, and Serializable for Java serialization.
 * Condition holds one of these in its changeType field, which starts null there, so a Condition
 * carries no ChangeType until one is set.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ChangeType implements Serializable {

  /**
   * Fixed serialization version; altering it breaks deserialization of instances written before
   * the change.
   */
  private static final long serialVersionUID = 8519064871903371840L;
  private byte dataType;
  private byte operator;
  private byte change;
  private double fThreshold;
  private double sThreshold;
  private double frThreshold;
  private double srThreshold;
  private byte windowType;
  private byte pctType;
  private double pct;
  private short timeWindow;
  private byte twUnit;
  private short pastWindow;
  private byte pwUnit;

  /**
   * Starts fThreshold and sThreshold at 0.0 but frThreshold and srThreshold at -1.0, and pct,
   * timeWindow and pastWindow at -1; every byte field starts at 0. This differs from ForcastType,
   * whose four thresholds all start at -1.0, so code checking for an unset threshold must use the
   * default of the class it reads.
   */
  public ChangeType() {

    dataType = 0;
    operator = 0;
    change = 0;
    fThreshold = 0.0;
    sThreshold = 0.0;
    frThreshold = -1.0;
    srThreshold = -1.0;
    windowType = 0;
    pctType = 0;
    pct = -1.0;
    timeWindow = -1;
    twUnit = 0;
    pastWindow = -1;
    pwUnit = 0;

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

  public byte getChange() {
    return change;
  }

  public void setChange(byte change) {
    this.change = change;
  }

  /**
   * The lower-case letter after get and set in getfThreshold, setfThreshold, getsThreshold and
   * setsThreshold makes bean and Jackson naming derive the property names fThreshold and
   * sThreshold, matching the fields; the fr and sr pair use the usual capitalised form and derive
   * frThreshold and srThreshold.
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

  public byte getWindowType() {
    return windowType;
  }

  public void setWindowType(byte windowType) {
    this.windowType = windowType;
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

  public short getPastWindow() {
    return pastWindow;
  }

  public void setPastWindow(short pastWindow) {
    this.pastWindow = pastWindow;
  }

  public byte getPwUnit() {
    return pwUnit;
  }

  public void setPwUnit(byte pwUnit) {
    this.pwUnit = pwUnit;
  }

  /**
   * Concatenates all fourteen fields into one line in declaration order. Every field is a
   * primitive, so the output never contains null, and pastWindow and pwUnit come last.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ChangeType [dataType=");
    builder.append(dataType);
    builder.append(", operator=");
    builder.append(operator);
    builder.append(", change=");
    builder.append(change);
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
    builder.append(", pctType=");
    builder.append(pctType);
    builder.append(", pct=");
    builder.append(pct);
    builder.append(", timeWindow=");
    builder.append(timeWindow);
    builder.append(", twUnit=");
    builder.append(twUnit);
    builder.append(", pastWindow=");
    builder.append(pastWindow);
    builder.append(", pwUnit=");
    builder.append(pwUnit);
    builder.append("]");
    return builder.toString();
  }
}
