/*
 * Exposes POST endpoints under /alert/maintenance to list, add, update and delete maintenance
 * entries and to fetch a name-to-id list. Each handler logs the request body as JSON, passes it
 * unchanged to MaintenanceServiceImpl and returns that service's MaintenanceResponse as the body.
 * Any exception is rethrown as is, so outcomes are reported through the Status the service sets.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.alert.maintenance.dto.MaintenanceResponse;
import com.dorrerio.alert.maintenance.service.MaintenanceServiceImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/maintenance")
public class MaintenanceController {
	private static final Logger log = LogManager.getLogger(MaintenanceController.class);

	@Autowired
	MaintenanceServiceImpl maintenanceServiceImpl;

	/**
	 * The request body is only logged here; the service's list call reads none of its fields.
	 */
	@PostMapping("all")
	private MaintenanceResponse getAllMaintenances(@RequestBody MaintenanceRequest maintenanceReq) throws AlertException {
		try {
			log.info("Get maintenance payload - {}", CommonUtility.convertTOJSON(maintenanceReq));
			return maintenanceServiceImpl.getMaintenances(maintenanceReq);
		} catch (Exception e) {
			throw e;
		}
	}

	@PostMapping("add")
	private MaintenanceResponse addMaintenance(@RequestBody MaintenanceRequest maintenanceReq) {
		try {
			log.info("Add maintenance payload - {}", CommonUtility.convertTOJSON(maintenanceReq));
			return maintenanceServiceImpl.addMaintenance(maintenanceReq);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The opType in the body picks the service's update path: 17 and 18 save the whole list, and
	 * other values save only the first entry.
	 */
	@PostMapping("update")
	private MaintenanceResponse updateMaintenance(@RequestBody MaintenanceRequest maintenanceReq) {
		try {
			log.info("Update maintenance payload - {}", CommonUtility.convertTOJSON(maintenanceReq));
			return maintenanceServiceImpl.updateMaintenance(maintenanceReq);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The service deletes only the first maintenance in the list, by its id, and reads cctx to
	 * name the user in the history entry.
	 */
	@PostMapping("delete")
	private MaintenanceResponse deleteMaintenance(@RequestBody MaintenanceRequest maintenanceReq) {
		try {
			log.info("Delete maintenance payload - {}", CommonUtility.convertTOJSON(maintenanceReq));
			return maintenanceServiceImpl.deleteMaintenanceById(maintenanceReq);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns a name-to-id map in maintenanceNameList rather than full maintenance objects.
	 */
	@PostMapping("allNameList")
	private MaintenanceResponse getMaintenanceNameList(@RequestBody MaintenanceRequest maintenanceReq) throws AlertException {
		try {
			log.info("Get Maintenance Request payload - {}", CommonUtility.convertTOJSON(maintenanceReq));
			return maintenanceServiceImpl.getMaintenanceNameList(maintenanceReq);
		} catch (Exception e) {
			throw e;
		}
	}
}
