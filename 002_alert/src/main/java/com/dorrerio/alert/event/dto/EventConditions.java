package com.dorrerio.alert.event.dto;

import com.dorrerio.alert.rule.dto.Condition;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Embeddable;

/**
 * The part of a rule severity an alert satisfied: the severity's condition expression and those of
 * its conditions the Alert Engine named in the alert.
 */
@Embeddable
public class EventConditions implements Serializable {
  private static final long serialVersionUID = -8735311540870243069L;
  private String condition;
  private ArrayList<Condition> conditionList;

  public EventConditions() {
    condition = "";
    conditionList = new ArrayList<Condition>();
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
    builder.append("EventConditions [condition=");
    builder.append(condition);
    builder.append(", conditionList=");
    builder.append(conditionList);
    builder.append("]");
    return builder.toString();
  }
}
