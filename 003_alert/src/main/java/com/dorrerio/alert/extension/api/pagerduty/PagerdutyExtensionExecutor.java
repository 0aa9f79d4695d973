/*
 * Sends a monitoring alert to PagerDuty, either opening a new incident or updating an existing
 * one. The config is read once at construction. For each alert, the code looks up a stored
 * incident key by alert ID, either in FileSystemDatabase or in the FileProperties file, depending
 * on the config's logToDB flag. It then hands the alert to a fresh ClientRequestHandler, which
 * posts it and records the returned key. So a later alert with the same ID updates the incident
 * instead of opening a second one. Any exception is logged and turns into a null result.
 */
package com.dorrerio.alert.extension.api.pagerduty;

import com.dorrerio.alert.extension.api.pagerduty.common.ClientRequestHandler;
import com.dorrerio.alert.extension.api.pagerduty.common.FileProperties;
import com.dorrerio.alert.extension.api.pagerduty.common.FileSystemDatabase;
import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PagerdutyExtensionExecutor extends CavExtension {
	
	private static final Logger logger = LogManager.getLogger(PagerdutyExtensionExecutor.class);
	private static final String CONFIG_FILEPATH = File.separator +"webapps"+ File.separator + "sys" + File.separator + "CavExtensionsConfig" + File.separator +"pagerduty" + File.separator + "config.json";
	private JsonObject config;

	/**
	 * The path is the work path plus CONFIG_FILEPATH. On a '/' separator this gives
	 * <workPath>/webapps/sys/CavExtensionsConfig/pagerduty/config.json. The JSON is kept for every
	 * later call.
	 */
	public PagerdutyExtensionExecutor() {
		String filePath =  CavExtensionsUtility.getWorkPath() + CONFIG_FILEPATH;
		config = readConfigurationFile(filePath);
	}

	public Object processMultiCondition(MultiConditionAlert alertObj) {
		boolean isLogToDB = false;
		try
		{
			logger.trace("Alert object : {}", alertObj);
			if(alertObj == null)
			{
				logger.info("alertObj is null");
				return null;
			}
			// The database store is used only when logToDB reads as the string "1" (a JSON 1 or
			// "1"). A missing key, 0 or any other value falls back to the properties file.
			JsonElement logDBEntity = config.get("logToDB");
			if(logDBEntity != null && logDBEntity.getAsString().equals("1"))
				isLogToDB = true;
			logger.debug("isLogToDB : {}", isLogToDB);
			String incidentKey = null;
			// The DB is closed right after the lookup, and the finally block closes it again,
			// because the handler reopens it through addRecordInDB when it stores the new key.
			if(isLogToDB)
			{
				incidentKey = FileSystemDatabase.INSTANCE.getRecordFromDB(alertObj.getAlertID());
				logger.debug("Already generated alert with alertid : {}", FileSystemDatabase.INSTANCE.getAllRecords());
				FileSystemDatabase.INSTANCE.closeDB();
			}
			else
			{
				incidentKey = FileProperties.getInstance().getIncidentKey(alertObj.getAlertID());
			}
			ClientRequestHandler requestHandler = new ClientRequestHandler(config);
			CavExtensionResponse res = null;
			// With no key stored for this alert ID, a new incident is posted. Otherwise the stored
			// key is sent so the remote side updates that incident.
			if(incidentKey == null)
				res = (CavExtensionResponse) requestHandler.postMultiConditionAlert(alertObj,isLogToDB);
			else
			{
				logger.info("Going to update incident generated in pagerduty for incidentKey : {}", incidentKey);
				res = (CavExtensionResponse) requestHandler.updateMultiConditionAlert(alertObj,incidentKey,isLogToDB);
			}
			// Multi-condition callers get a list with the one response, or null when the handler
			// returned null after a failure.
			ArrayList<CavExtensionResponse> response = null;
			if(res != null)
			{
				response = new ArrayList<CavExtensionResponse>();
				response.add(res);
			}
			return response;			
		} catch (Exception e) {
			logger.error("Exception: ",e);
			return null;
		}
		finally
		{
			// Runs on every exit path, including early returns and exceptions, so the DB is closed
			// whenever this call chose the DB store.
			if(isLogToDB)
				FileSystemDatabase.INSTANCE.closeDB();
		}
	}

	public Object process(Alert alertObj) {
		boolean isLogToDB = false;
		try
		{
			logger.trace("Alert object : {}", alertObj);
			if(alertObj == null)
			{
				logger.info("alertObj is null");
				return null;
			}
			JsonElement logDBEntity = config.get("logToDB");
			if(logDBEntity != null && logDBEntity.getAsString().equals("1"))
				isLogToDB = true;
			logger.info("isLogToDB : {}", isLogToDB);
			
			String incidentKey = null;
			if(isLogToDB)
			{
				incidentKey = FileSystemDatabase.INSTANCE.getRecordFromDB(alertObj.getAlertID());
				logger.info("Already generated alert with alertid : {}", FileSystemDatabase.INSTANCE.getAllRecords());

				FileSystemDatabase.INSTANCE.closeDB();
			}
			else
			{
				incidentKey = FileProperties.getInstance().getIncidentKey(alertObj.getAlertID());	
			}
			ClientRequestHandler requestHandler = new ClientRequestHandler(config);
			// Unlike the multi-condition path, the handler's response is returned directly rather
			// than wrapped in a list.
			if(incidentKey == null)
				return requestHandler.postAlert(alertObj,isLogToDB);
			logger.info("Going to update incident generated in pagerduty for incidentKey : {}", incidentKey);
			return requestHandler.updateAlert(alertObj,incidentKey,isLogToDB);
		} catch (Exception e) {
			logger.error("Exception: ",e);
			return null;
		}
		finally
		{
			if(isLogToDB)
				FileSystemDatabase.INSTANCE.closeDB();
		}
	}

	/**
	 * Manual run: builds a severity 2 alert with ID 5 and prints whatever process returns, which
	 * may be null.
	 */
	public static void main(String[] args)
	{
		PagerdutyExtensionExecutor executor = new PagerdutyExtensionExecutor();
		Alert alert  = new Alert();
		alert.setAlertMsg("Testing extension");
		alert.setSeverity((byte) 2);
		alert.setRuleName("Ruleeee");
		alert.setGroupName("Sys");
		alert.setGraphNames("CPUUtil");
		alert.setAlertID(5);
		CavExtensionResponse res = (CavExtensionResponse) executor.process(alert);
		System.out.println(res);
	}
}
