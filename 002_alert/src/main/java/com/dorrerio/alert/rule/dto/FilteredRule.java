package com.dorrerio.alert.rule.dto;

/**
 * Id and name of a stored document, read by the name-list queries of rules and maintenances. The
 * document key maps onto id.
 */
public class FilteredRule {
  private int id;
  private String name;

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

  @Override
  public String toString() {
    return "FilteredRule [id=" + id + ", name=" + name + "]";
  }
}
