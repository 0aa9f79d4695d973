/*
 * Carries a request made of a Cctx context, tr and opType values, client and app identifiers, a
 * list of ActionHistory entries and an st/et pair. It has plain accessors and a toString for
 * logging.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.common.dto.Cctx;

import java.util.List;

public class ActionHistoryRequest {

	private Cctx cctx = null;

	private int tr = -1;

	private int opType = 48;

	/**
	 * Both identifiers start as the literal "Default" rather than null, so they read as non-null
	 * until a caller overwrites them.
	 */
	private String clientId = "Default";

	private String appId = "Default";

	/**
	 * Null until set. The setter stores the caller's list reference and the getter returns that
	 * same reference, so a change made through either side is visible to both.
	 */
	private List<ActionHistory> actionsHistory = null;

	/**
	 * Both longs default to 0 when not set.
	 */
	private long st;

	private long et;


	public Cctx getCctx() {
		return cctx;
	}


	public void setCctx(Cctx cctx) {
		this.cctx = cctx;
	}


	public int getTr() {
		return tr;
	}


	public void setTr(int tr) {
		this.tr = tr;
	}


	public int getOpType() {
		return opType;
	}


	public void setOpType(int opType) {
		this.opType = opType;
	}


	public String getClientId() {
		return clientId;
	}


	public void setClientId(String clientId) {
		this.clientId = clientId;
	}


	public String getAppId() {
		return appId;
	}


	public void setAppId(String appId) {
		this.appId = appId;
	}


	public List<ActionHistory> getActionsHistory() {
		return actionsHistory;
	}


	public void setActionsHistory(List<ActionHistory> actionsHistory) {
		this.actionsHistory = actionsHistory;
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


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActionHistoryRequest [cctx=");
		builder.append(cctx);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", opType=");
		builder.append(opType);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", appId=");
		builder.append(appId);
		builder.append(", actionsHistory=");
		builder.append(actionsHistory);
		builder.append(", st=");
		builder.append(st);
		builder.append(", et=");
		builder.append(et);
		builder.append("]");
		return builder.toString();
	}

}
