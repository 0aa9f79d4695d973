package com.dorrerio.alert.extension.dto;

/** Id and name of a metric group or graph that a condition refers to. */
public class MetricInformation {

  private int id = -1;
  private String name = null;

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
}
