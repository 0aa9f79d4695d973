package com.dorrerio.tsdb.dto.common;

/** One level of a subject, such as Tier=T1; mode tells an exact value from a pattern or "All". */
public class SubjectTags {

  private String key;
  private String value;
  private int mode;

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

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public String toString() {
    return "SubjectTags [key=" + key + ", value=" + value + ", mode=" + mode + "]";
  }
}
