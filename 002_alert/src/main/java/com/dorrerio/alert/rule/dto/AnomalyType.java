/*
 * Holds the settings of an anomaly condition as plain byte, short and double fields, each reached
 * through a getter and setter pair, with toString printing all nine in declaration order. Being
 * @Embeddable and Serializable, it is stored inside an owning entity rather than on its own and
 * can be written by Java serialization.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class AnomalyType implements Serializable {

  /**
   * Fixed serialization version; changing it makes instances serialized under the old value fail
   * to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = -3117543314500123567L;
  private byte dataType;
  private byte operator;
  private byte windowType;
  private short timeWindow;
  private byte twUnit;
  private byte pctType;
  private double pct;
  private byte algoType;
  private double deviation;

  /**
   * Sets explicit defaults: timeWindow and pct start at -1, and the other assigned fields start at
   * 0. Deviation is not assigned here, so it keeps the field default 0.0.
   */
  public AnomalyType() {

    dataType = 0;
    operator = 0;
    windowType = 0;
    timeWindow = -1;
    twUnit = 0;
    pctType = 0;
    pct = -1.0;
    algoType = 0;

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

  public byte getAlgoType() {
    return algoType;
  }

  public void setAlgoType(byte algoType) {
    this.algoType = algoType;
  }

  public double getDeviation() {
    return deviation;
  }

  public void setDeviation(double deviation) {
    this.deviation = deviation;
  }

  /**
   * Builds a single-line text of every field, deviation included, so the output reflects all nine
   * values. Nothing is formatted, so doubles print in Double.toString form, such as -1.0 for an
   * untouched pct.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("AnomalyType [dataType=");
    builder.append(dataType);
    builder.append(", operator=");
    builder.append(operator);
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
    builder.append(", algoType=");
    builder.append(algoType);
    builder.append(", deviation=");
    builder.append(deviation);
    builder.append("]");
    return builder.toString();
  }


}
