/*
 * Outcome of a rule request: the rules involved, a Status describing the result, and a name list
 * held as a String-to-Integer map. Each field starts null and stays null unless a producer sets
 * it, so callers must check for null before use.
 */
package com.dorrerio.alert.rule.dto;

import com.dorrerio.common.dto.Status;

import java.util.ArrayList;
import java.util.Map;

public class RuleResponse {
  private ArrayList<Rule> rules = null;
  private Status status = null;
  private Map<String, Integer> ruleNameList = null;

  public ArrayList<Rule> getRules() {
    return rules;
  }

  public void setRules(ArrayList<Rule> rules) {
    this.rules = rules;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public Map<String, Integer> getRuleNameList() {
    return ruleNameList;
  }

  public void setRuleNameList(Map<String, Integer> ruleNameList) {
    this.ruleNameList = ruleNameList;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("RuleResponse [rules=");
    builder.append(rules);
    builder.append(", status=");
    builder.append(status);
    builder.append(", ruleNameList=");
    builder.append(ruleNameList);
    builder.append("]");
    return builder.toString();
  }
}
