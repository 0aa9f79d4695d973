package com.dorrerio.alert.event.dto;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The last active id the Alert Engine gave to an alert of a rule. The ids are sent back to the
 * engine when it is initialised, so that it goes on numbering the alerts of each rule after them.
 */
@Entity
@Table(name = "RULE_WISE_LAST_ACTIVE_EVENT_ID")
public class RuleWiseLastActiveEventId {
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private long id = -1;
  private int ruleId = -1;
  private long activeId = -1;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getRuleId() {
    return ruleId;
  }

  public void setRuleId(int ruleId) {
    this.ruleId = ruleId;
  }

  public long getActiveId() {
    return activeId;
  }

  public void setActiveId(long activeId) {
    this.activeId = activeId;
  }

  @Override
  public String toString() {
    return "RuleWiseLastActiveEventId [id=" + id + ", ruleId=" + ruleId + ", activeId=" + activeId + "]";
  }
}
