/*
 * Describes one alert condition: an id, name and mName, the grpAffLevel group of settings, a byte
 * type and five nested settings objects (ThresholdType, ChangeType, AnomalyType, OutliersType,
 * ForcastType). Being @Embeddable, it is stored within its owner. When it is read from JSON,
 * Jackson skips unknown properties instead of failing.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Embeddable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Condition implements Serializable {

  private static final long serialVersionUID = 4400411690880465231L;
  private int id;
  private String name;
  private String mName;
  private byte grpAffLevel;
  private double gAffLevfTh;
  private double gAffLevrTh;
  private byte type;
  private ThresholdType thresholdType;
  private ChangeType changeType;
  private AnomalyType anomalyType;
  private OutliersType outliersType;
  private ForcastType forcastType;

  /**
   * Uses -1 for id and empty strings for name and mName, so a fresh Condition returns no null from
   * getName or getmName. The five nested objects start null, so a caller must null-check the
   * getter of whichever one it reads before using it.
   */
  public Condition() {

    id = -1;
    name = "";
    mName = "";
    grpAffLevel = 0;
    gAffLevfTh = 0.0;
    gAffLevrTh = 0.0;
    type = 0;
    thresholdType = null;
    changeType = null;
    anomalyType = null;
    outliersType = null;
    forcastType = null;

  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Named getmName and setmName with a lower-case m so bean and Jackson naming map them to the
   * property mName, the same as the field.
   */
  public String getmName() {
    return mName;
  }

  public void setmName(String mName) {
    this.mName = mName;
  }

  public byte getType() {
    return type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public ThresholdType getThresholdType() {
    return thresholdType;
  }

  public void setThresholdType(ThresholdType thresholdType) {
    this.thresholdType = thresholdType;
  }

  public ChangeType getChangeType() {
    return changeType;
  }

  public void setChangeType(ChangeType changeType) {
    this.changeType = changeType;
  }

  public AnomalyType getAnomalyType() {
    return anomalyType;
  }

  public void setAnomalyType(AnomalyType anomalyType) {
    this.anomalyType = anomalyType;
  }

  public OutliersType getOutliersType() {
    return outliersType;
  }

  public void setOutliersType(OutliersType outliersType) {
    this.outliersType = outliersType;
  }

  public ForcastType getForcastType() {
    return forcastType;
  }

  public void setForcastType(ForcastType forcastType) {
    this.forcastType = forcastType;
  }

  public byte getGrpAffLevel() {
    return grpAffLevel;
  }

  public void setGrpAffLevel(byte grpAffLevel) {
    this.grpAffLevel = grpAffLevel;
  }

  /**
   * The lower-case g after get and set makes the derived property names gAffLevfTh and gAffLevrTh,
   * matching the fields, as with the other getters and setters in this class that are built this
   * way.
   */
  public double getgAffLevfTh() {
    return gAffLevfTh;
  }

  public void setgAffLevfTh(double gAffLevfTh) {
    this.gAffLevfTh = gAffLevfTh;
  }

  public double getgAffLevrTh() {
    return gAffLevrTh;
  }

  public void setgAffLevrTh(double gAffLevrTh) {
    this.gAffLevrTh = gAffLevrTh;
  }

  /**
   * Appends each nested object through StringBuilder.append(Object), which writes the text null
   * for an unset one and otherwise calls that object's own toString, so the output nests the
   * settings text inside this one.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Condition [id=");
    builder.append(id);
    builder.append(", name=");
    builder.append(name);
    builder.append(", mName=");
    builder.append(mName);
    builder.append(", grpAffLevel=");
    builder.append(grpAffLevel);
    builder.append(", gAffLevfTh=");
    builder.append(gAffLevfTh);
    builder.append(", gAffLevrTh=");
    builder.append(gAffLevrTh);
    builder.append(", type=");
    builder.append(type);
    builder.append(", thresholdType=");
    builder.append(thresholdType);
    builder.append(", changeType=");
    builder.append(changeType);
    builder.append(", anomalyType=");
    builder.append(anomalyType);
    builder.append(", outliersType=");
    builder.append(outliersType);
    builder.append(", forcastType=");
    builder.append(forcastType);
    builder.append("]");
    return builder.toString();
  }

}
