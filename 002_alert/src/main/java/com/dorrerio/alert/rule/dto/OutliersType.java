/*
 * Holds the settings of an outliers condition in eight byte, short and double fields with a getter
 * and setter each. It is stored as an @Embeddable part of its owner and is Serializable for Java
 * serialization. Unlike the anomaly, change and forecast settings, it has no operator field.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class OutliersType implements Serializable {

  /**
   * Fixed serialization version; changing it breaks reading of earlier serialized instances.
   */
  private static final long serialVersionUID = 9051605080372651974L;
  private byte dataType;
  private byte pctType;
  private double pct;
  private short timeWindow;
  private byte twUnit;
  private byte windowType;
  private byte algoType;
  private double tolerance;

  /**
   * Unlike the other settings classes, dataType starts at 4 rather than 0, and tolerance gets a
   * non-zero default of 0.33. As elsewhere, pct and timeWindow start at -1.
   */
  public OutliersType() {

    dataType = 4;
    pctType = 0;
    pct = -1.0;
    timeWindow = -1;
    twUnit = 0;
    windowType = 0;
    algoType = 0;
    tolerance = 0.33;

  }

  public byte getDataType() {
    return dataType;
  }

  public void setDataType(byte dataType) {
    this.dataType = dataType;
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

  public byte getWindowType() {
    return windowType;
  }

  public void setWindowType(byte windowType) {
    this.windowType = windowType;
  }

  public byte getAlgoType() {
    return algoType;
  }

  public void setAlgoType(byte algoType) {
    this.algoType = algoType;
  }

  public double getTolerance() {
    return tolerance;
  }

  public void setTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  /**
   * Lists all eight fields in declaration order on one line, with tolerance last.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("OutliersType [dataType=");
    builder.append(dataType);
    builder.append(", pctType=");
    builder.append(pctType);
    builder.append(", pct=");
    builder.append(pct);
    builder.append(", timeWindow=");
    builder.append(timeWindow);
    builder.append(", twUnit=");
    builder.append(twUnit);
    builder.append(", windowType=");
    builder.append(windowType);
    builder.append(", algoType=");
    builder.append(algoType);
    builder.append(", tolerance=");
    builder.append(tolerance);
    builder.append("]");
    return builder.toString();
  }

}
