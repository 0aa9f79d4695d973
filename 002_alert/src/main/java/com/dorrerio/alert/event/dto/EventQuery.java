package com.dorrerio.alert.event.dto;

import com.dorrerio.alert.rule.dto.Subject;

import java.util.List;

/**
 * Filter of the history search: the window st &lt; et &lt;= et, rule names, severity filters,
 * a subject whose tag values the events' tag info must hold, the other reasons (rule, maintenance,
 * configuration changes, ...) to show beside the alerts, and the number of rows to return.
 */
public class EventQuery {
  private int limit = 1000;
  private long st = 0;
  private long et = Long.MAX_VALUE;
  private List<String> ruleNames = null;
  private List<SeverityFilter> severityFilter = null;
  private List<Byte> others = null;
  private Subject subject = null;

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public long getSt() {
    return st;
  }

  public void setSt(long st) {
    this.st = st;
  }

  public long getEt() {
    return et;
  }

  public void setEt(long et) {
    this.et = et;
  }

  public List<String> getRuleNames() {
    return ruleNames;
  }

  public void setRuleNames(List<String> ruleNames) {
    this.ruleNames = ruleNames;
  }

  public List<SeverityFilter> getSeverityFilter() {
    return severityFilter;
  }

  public void setSeverityFilter(List<SeverityFilter> severityFilter) {
    this.severityFilter = severityFilter;
  }

  public List<Byte> getOthers() {
    return others;
  }

  public void setOthers(List<Byte> others) {
    this.others = others;
  }

  public Subject getSubject() {
    return subject;
  }

  public void setSubject(Subject subject) {
    this.subject = subject;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("EventQuery [limit=");
    builder.append(limit);
    builder.append(", st=");
    builder.append(st);
    builder.append(", et=");
    builder.append(et);
    builder.append(", ruleNames=");
    builder.append(ruleNames);
    builder.append(", severityFilter=");
    builder.append(severityFilter);
    builder.append(", others=");
    builder.append(others);
    builder.append(", subject=");
    builder.append(subject);
    builder.append("]");
    return builder.toString();
  }
}
