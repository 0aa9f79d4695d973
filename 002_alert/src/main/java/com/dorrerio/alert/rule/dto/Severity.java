/*
 * Serializable holder for one severity of a rule. RuleRequestHandler writes id as a single byte,
 * the expression as a NUL-terminated string, and then a one-byte count followed by each Condition
 * in list order.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One severity level of a rule (1 minor, 2 major, 3 critical, ...): the expression that joins its
 * conditions by name, such as "C1 && C2", and the conditions themselves.
 */
public class Severity implements Serializable {
  private static final long serialVersionUID = -5290913465092786301L;
  private byte id;
  private String condition;
  /**
   * Starts as an empty list; if null is set later, the encoder still sends a condition count of 0
   * with no entries. Condition names used in the expression are meant to match entries here.
   */
  private ArrayList<Condition> conditionList;

  public Severity() {
    id = 0;
    condition = "";
    conditionList = new ArrayList<Condition>();
  }

  public byte getId() {
    return id;
  }

  public void setId(byte id) {
    this.id = id;
  }

  public String getCondition() {
    return condition;
  }

  public void setCondition(String condition) {
    this.condition = condition;
  }

  public ArrayList<Condition> getConditionList() {
    return conditionList;
  }

  public void setConditionList(ArrayList<Condition> conditionList) {
    this.conditionList = conditionList;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Severity [id=");
    builder.append(id);
    builder.append(", condition=");
    builder.append(condition);
    builder.append(", conditionList=");
    builder.append(conditionList);
    builder.append("]");
    return builder.toString();
  }
}
