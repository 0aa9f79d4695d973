/*
 * Ties a rule id and a tr value to a list of AEResponseEvent alerts, all set through setters after
 * construction.
 */
package com.dorrerio.alert.common.processor;

import com.dorrerio.alert.event.dto.AEResponseEvent;

import java.util.List;

public class ResponseEvent {
  private int ruleId;
  private int tr;
  private List<AEResponseEvent> alerts;
  public int getRuleId() {
    return ruleId;
  }
  public void setRuleId(int ruleId) {
    this.ruleId = ruleId;
  }
  public int getTr() {
    return tr;
  }
  public void setTr(int tr) {
    this.tr = tr;
  }
  /**
   * Returns null until setAlerts runs, since the field has no initial list. The setter keeps the
   * caller's list reference rather than copying it, so edits to that list show here.
   */
  public List<AEResponseEvent> getAlerts() {
    return alerts;
  }
  public void setAlerts(List<AEResponseEvent> alerts) {
    this.alerts = alerts;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResponseEvent [ruleId=");
    builder.append(ruleId);
    builder.append(", tr=");
    builder.append(tr);
    builder.append(", alerts=");
    builder.append(alerts);
    builder.append("]");
    return builder.toString();
  }

}
