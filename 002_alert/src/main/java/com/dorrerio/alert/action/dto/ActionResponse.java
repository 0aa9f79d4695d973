package com.dorrerio.alert.action.dto;

import com.dorrerio.common.dto.Status;

import java.util.List;
import java.util.Map;

/**
 * Reply of the /alert/action calls, and the shape read back from the diagnostic tools: the
 * operation code, the actions or the name-to-id list, and the status.
 */
public class ActionResponse {

  private int opType = 0;
  private List<Action> actions = null;
  private Map<String, Integer> actionNameList = null;
  private Status status = null;

  public int getOpType() {
    return opType;
  }

  public void setOpType(int opType) {
    this.opType = opType;
  }

  public List<Action> getActions() {
    return actions;
  }

  public void setActions(List<Action> actions) {
    this.actions = actions;
  }

  public Map<String, Integer> getActionNameList() {
    return actionNameList;
  }

  public void setActionNameList(Map<String, Integer> actionNameList) {
    this.actionNameList = actionNameList;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public String toString() {
    return "ActionResponse [opType=" + opType + ", actions=" + actions + ", actionNameList=" + actionNameList + ", status=" + status + "]";
  }
}
