/*
 * Request bean that carries a Cctx context, a short operation code, client and app ids, a tr value
 * with a tr-based flag, a list of ActiveEvent objects, an EventQuery and an EventHoneycomb.
 * Accessors store and return references directly, with no checks. events and honeycomb stay null
 * until set, while eventQuery starts as a new EventQuery. toString nests the toString of each
 * contained object.
 */
package com.dorrerio.alert.event.dto;

import com.dorrerio.common.dto.Cctx;

import java.util.List;

public class EventRequest {

	private Cctx cctx = null;
	/**
	 * opType starts at 0 and tr at -1, so an unset tr can be told apart from a real zero.
	 */
	private short opType = 0;
	private String clientId;
	private String appId;
	private int tr = -1;
	private boolean trBasedAlert;

	private List<ActiveEvent> events = null;
	/**
	 * Built eagerly, so getEventQuery returns a usable object unless setEventQuery is given null.
	 */
	private EventQuery eventQuery = new EventQuery();
	private EventHoneycomb honeycomb;

	public boolean getTrBasedAlert() {
		return trBasedAlert;
	}

	public void setTrBasedAlert(boolean trBasedAlert) {
		this.trBasedAlert = trBasedAlert;
	}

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

	public List<ActiveEvent> getEvents() {
		return events;
	}

	public void setEvents(List<ActiveEvent> events) {
		this.events = events;
	}

	public EventQuery getEventQuery() {
		return eventQuery;
	}

	public void setEventQuery(EventQuery eventQuery) {
		this.eventQuery = eventQuery;
	}

	public int getTr() {
		return tr;
	}

	public void setTr(int tr) {
		this.tr = tr;
	}

	public EventHoneycomb getHoneycomb() {
		return honeycomb;
	}

	public void setHoneycomb(EventHoneycomb honeycomb) {
		this.honeycomb = honeycomb;
	}

	/**
	 * The events list is rendered through each ActiveEvent's full toString, so a request holding
	 * many events yields a very long string.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EventRequest [cctx=");
		builder.append(cctx);
		builder.append(", opType=");
		builder.append(opType);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", appId=");
		builder.append(appId);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", trBasedAlert=");
		builder.append(trBasedAlert);
		builder.append(", events=");
		builder.append(events);
		builder.append(", eventQuery=");
		builder.append(eventQuery);
		builder.append(", honeycomb=");
		builder.append(honeycomb);
		builder.append("]");
		return builder.toString();
	}
}
