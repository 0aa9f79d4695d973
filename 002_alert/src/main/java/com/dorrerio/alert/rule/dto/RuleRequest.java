package com.dorrerio.alert.rule.dto;

import com.dorrerio.common.dto.Cctx;

import java.util.ArrayList;

/**
 * A rule request from the REST API or from a change of the rules collection. opType is 31 add, 32
 * update, 33 enable, 34 disable or 35 delete, the same values the Alert Engine gets as opcode.
 */
public class RuleRequest {
  private Cctx cctx = null;
  private short opType = 0;
  private ArrayList<Rule> rules = null;

  public Cctx getCctx() {
    return cctx;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }

  public short getOpType() {
    return opType;
  }

  public void setOpType(short opType) {
    this.opType = opType;
  }

  public ArrayList<Rule> getRules() {
    return rules;
  }

  public void setRules(ArrayList<Rule> rules) {
    this.rules = rules;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("RuleRequest [cctx=");
    builder.append(cctx);
    builder.append(", opType=");
    builder.append(opType);
    builder.append(", rules=");
    builder.append(rules);
    builder.append("]");
    return builder.toString();
  }
}
