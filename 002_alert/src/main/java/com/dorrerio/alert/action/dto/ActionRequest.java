package com.dorrerio.alert.action.dto;

import com.dorrerio.common.dto.Cctx;

import java.util.List;

/** Body of the /alert/action calls: the client context and the actions to add, update or delete. */
public class ActionRequest {

  private Cctx cctx = null;
  private List<Action> actions = null;

  public Cctx getCctx() {
    return cctx;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }

  public List<Action> getActions() {
    return actions;
  }

  public void setActions(List<Action> actions) {
    this.actions = actions;
  }

  @Override
  public String toString() {
    return "ActionRequest [cctx=" + cctx + ", actions=" + actions + "]";
  }
}
