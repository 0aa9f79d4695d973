/*
 * JPA entity for one action outcome: a caller fills it through the setters and saves it, and the
 * persistence provider then assigns id. The same rows come back in
 * ActionHistoryResponse.actionsHistory for the history API. The numeric fields start at -1 or 0,
 * so a field that never got a value can be recognised.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.alert.common.processor.Metric;

import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** One row of action history (PostgreSQL): which action ran for which alert, when, and with what result. */
@Entity
@Table(name = "ACTION_HISTORY")
public class ActionHistory {

  /**
   * The provider generates this on persist (strategy AUTO); the start value of -1 only marks a row
   * that has not been saved yet.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private long id = -1;
  /**
   * -1 until set, like tr and ruleId, so a missing link to the alert, test run or rule shows as -1
   * rather than 0.
   */
  private long activeId = -1;
  private int tr = -1;
  private String actionName;
  private String status;
  private int ruleId = -1;
  private String ruleName;
  private byte severity = 0;
  private String type;
  private long actionTime;
  private long alertTime;
  private ArrayList<Metric> metrics;
  /**
   * msg holds up to 2048 characters, while the other strings keep the provider's default column
   * length.
   */
  @Column(length = 2048)
  private String msg;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getActiveId() {
    return activeId;
  }

  public void setActiveId(long activeId) {
    this.activeId = activeId;
  }

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public String getActionName() {
    return actionName;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public int getRuleId() {
    return ruleId;
  }

  public void setRuleId(int ruleId) {
    this.ruleId = ruleId;
  }

  public String getRuleName() {
    return ruleName;
  }

  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  public byte getSeverity() {
    return severity;
  }

  public void setSeverity(byte severity) {
    this.severity = severity;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public long getActionTime() {
    return actionTime;
  }

  public void setActionTime(long actionTime) {
    this.actionTime = actionTime;
  }

  public long getAlertTime() {
    return alertTime;
  }

  public void setAlertTime(long alertTime) {
    this.alertTime = alertTime;
  }

  public ArrayList<Metric> getMetrics() {
    return metrics;
  }

  public void setMetrics(ArrayList<Metric> metrics) {
    this.metrics = metrics;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  @Override
  public String toString() {
    // Includes msg and the whole metrics list, so one logged row can be long.
    return "ActionHistory [id=" + id + ", activeId=" + activeId + ", tr=" + tr + ", actionName=" + actionName + ", status=" + status
        + ", ruleId=" + ruleId + ", ruleName=" + ruleName + ", severity=" + severity + ", type=" + type + ", actionTime=" + actionTime
        + ", alertTime=" + alertTime + ", metrics=" + metrics + ", msg=" + msg + "]";
  }
}
