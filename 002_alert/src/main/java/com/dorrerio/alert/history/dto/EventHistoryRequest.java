/*
 * Request holder passed around for alert-history operations. It carries a Cctx context, a tr
 * number, an operation code, client and application ids, an optional list of EventsWrapper items
 * and an EventQuery. It is a mutable bean with getters, setters and a toString for logging.
 */
package com.dorrerio.alert.history.dto;

import com.dorrerio.alert.event.dto.EventQuery;
import com.dorrerio.alert.event.dto.EventsWrapper;
import com.dorrerio.common.dto.Cctx;

import java.util.List;

public class EventHistoryRequest 
{
	private Cctx cctx = null;
	/**
	 * Defaults to -1 until a caller sets it.
	 */
	private int tr = -1;
	private short opType = 0;
	private String clientId;
	private String appId;
	/**
	 * Null by default, so readers must handle a request that has no event list.
	 */
	private List<EventsWrapper> events = null;
	/**
	 * Starts as a fresh EventQuery, so getEventQuery returns null only after setEventQuery(null)
	 * is called.
	 */
	private EventQuery eventQuery = new EventQuery();
	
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
	public List<EventsWrapper> getEvents() {
		return events;
	}
	public void setEvents(List<EventsWrapper> events) {
		this.events = events;
	}
	public EventQuery getEventQuery() {
		return eventQuery;
	}
	public void setEventQuery(EventQuery eventQuery) {
		this.eventQuery = eventQuery;
	}
	/**
	 * Prints each field in declaration order; null fields appear as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EventHistoryRequest [cctx=");
		builder.append(cctx);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", opType=");
		builder.append(opType);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", appId=");
		builder.append(appId);
		builder.append(", events=");
		builder.append(events);
		builder.append(", eventQuery=");
		builder.append(eventQuery);
		builder.append("]");
		return builder.toString();
	}
	
}
