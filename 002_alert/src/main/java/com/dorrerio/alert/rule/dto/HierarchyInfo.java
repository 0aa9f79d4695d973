package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * One level of a subject: a key such as "Tier" with its value, and the mode the Alert Engine sends
 * with it (3 marks a tag taken from the rule's own tags).
 */
@Embeddable
public class HierarchyInfo implements Serializable {
  private static final long serialVersionUID = 2818526147793716154L;
  private String key;
  private String value;
  private byte mode;

  public HierarchyInfo() {
    key = "";
    value = "";
    mode = 0;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("HierarchyInfo [key=");
    builder.append(key);
    builder.append(", value=");
    builder.append(value);
    builder.append(", mode=");
    builder.append(mode);
    builder.append("]");
    return builder.toString();
  }
}
