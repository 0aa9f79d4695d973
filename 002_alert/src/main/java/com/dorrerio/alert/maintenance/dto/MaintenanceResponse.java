/*
 * Carries each maintenance operation's result back to the client: a Status with HTTP-style code,
 * error code and messages, plus either a list of maintenances or a name-to-id map, depending on
 * the call.
 */
package com.dorrerio.alert.maintenance.dto;

import com.dorrerio.common.dto.Cctx;
import com.dorrerio.common.dto.Status;

import java.util.ArrayList;
import java.util.Map;

public class MaintenanceResponse {

	private Cctx cctx = null;
	private int opType = 0;
	/**
	 * Left null when a service call fails, and also by the delete and name-list calls; the
	 * accessors expose it under the plural name maintenances.
	 */
	private ArrayList<Maintenance> maintenance = null;
	private Status status = null;
	private Map<String, Integer> maintenanceNameList = null;

	public Cctx getCctx() {
		return cctx;
	}

	public void setCctx(Cctx cctx) {
		this.cctx = cctx;
	}

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public ArrayList<Maintenance> getMaintenances() {
		return maintenance;
	}

	public void setMaintenances(ArrayList<Maintenance> maintenance) {
		this.maintenance = maintenance;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Map<String, Integer>  getMaintenanceNameList() {
		return maintenanceNameList;
	}

	public void setMaintenanceNameList(Map<String, Integer> maintenanceNameList) {
		this.maintenanceNameList = maintenanceNameList;
	}

}
