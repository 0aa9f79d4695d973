/*
 * Handles one ServiceNow-bound alert at a time. It first looks up whether the alert ID already has
 * an incident recorded, then asks ClientRequestHandler to create a new incident or to update the
 * recorded one. The config's "logToDB" value picks the store: "1" selects the FileSystemDatabase
 * map, and any other value or a missing key selects the FileProperties file. The handler writes
 * the returned incident to that same store. The stored value is the JSON text
 * {"number":...,"sys_id":...} written after a successful call, so only those two fields are read
 * back here.
 */
package com.dorrerio.alert.extension.api.servicenow;

import com.dorrerio.alert.extension.api.servicenow.common.ClientRequestHandler;
import com.dorrerio.alert.extension.api.servicenow.common.FileProperties;
import com.dorrerio.alert.extension.api.servicenow.common.FileSystemDatabase;
import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServicenowExtensionExecutor extends CavExtension {
    private final static Logger logger = LogManager.getLogger(ServicenowExtensionExecutor.class);
    private final static String CONFIG_FILEPATH = File.separator + "webapps" + File.separator + "sys" + File.separator + "CavExtensionsConfig" + File.separator + "servicenow" + File.separator + "config.json";
    /**
     * Read once in the constructor and shared by every alert this instance handles, so edits to
     * config.json after construction are not seen.
     */
    private JsonObject config;

    public ServicenowExtensionExecutor() {
        // Example: a work path W gives W/webapps/sys/CavExtensionsConfig/servicenow/config.json,
        // built with the platform file separator.
        String filePath = CavExtensionsUtility.getWorkPath() + CONFIG_FILEPATH;
        config = readConfigurationFile(filePath);
    }

    @Override
    public synchronized Object processMultiCondition(MultiConditionAlert alertObj) {
        boolean isLogToDB = false;
        try {
            logger.trace("Alert object : {}", alertObj);
            if (alertObj == null) {
                logger.info("alertObj is null");
                return null;
            }
            JsonElement logDBEntity = config.get("logToDB");
            if (logDBEntity != null && logDBEntity.getAsString().equals("1")) {
                isLogToDB = true;
            }
            logger.info("isLogToDB : {}", isLogToDB);
            String oldIncidentInfoObj = null;
            if (isLogToDB) {
                oldIncidentInfoObj = FileSystemDatabase.INSTANCE.getRecordFromDB(alertObj.getAlertID());
                logger.debug("All records: {}", FileSystemDatabase.INSTANCE.getAllRecords());
                // Closed right after the lookup so the file is not held open during the HTTP call;
                // addRecordInDB reopens it when the reply is stored.
                FileSystemDatabase.INSTANCE.closeDB();
            } else {
                oldIncidentInfoObj = FileProperties.getInstance().getIncidentKey(alertObj.getAlertID());
            }
            ClientRequestHandler requestHandler = new ClientRequestHandler(config);
            CavExtensionResponse res = null;
            // No stored entry means no incident exists yet for this alert ID, so a new one is
            // created; otherwise the stored number and sys_id direct the update.
            if (oldIncidentInfoObj == null) {
                res = requestHandler.postAlertForMulti(alertObj, isLogToDB);
            } else {
                // Throws if the stored text is not a JSON object or lacks number or sys_id; the
                // catch below then returns null without calling ServiceNow.
                JsonObject oldInfoObj = new JsonParser().parse(oldIncidentInfoObj).getAsJsonObject();
                String incidentNumber = oldInfoObj.get("number").getAsString();
                String incidentSysId = oldInfoObj.get("sys_id").getAsString();
                logger.info("incidentNumber : {}, incidentSysId : {}", incidentNumber, incidentSysId);
                res = requestHandler.updateAlertForMulti(alertObj, incidentNumber, incidentSysId, isLogToDB);
            }
            ArrayList<CavExtensionResponse> response = null;
            if (res != null) {
                response = new ArrayList<>();
                response.add(res);
            }
            return response;
        } catch (Exception e) {
            logger.error("Exception:", e);
            return null;
        } finally {
            // Closes again in case an exception left the store open, for example one thrown while
            // listing all records.
            if (isLogToDB) {
                FileSystemDatabase.INSTANCE.closeDB();
            }
        }
    }

    @Override
    public synchronized Object process(Alert alertObj) {
        boolean isLogToDB = false;
        try {
            logger.trace("Alert object : {}", alertObj);
            if (alertObj == null) {
                logger.info("alertObj is null");
                return null;
            }
            JsonElement logDBEntity = config.get("logToDB");
            if (logDBEntity != null && logDBEntity.getAsString().equals("1")) {
                isLogToDB = true;
            }
            logger.info("isLogToDB : {}", isLogToDB);
            String oldIncidentInfoObj = null;
            if (isLogToDB) {
                oldIncidentInfoObj = FileSystemDatabase.INSTANCE.getRecordFromDB(alertObj.getAlertID());
                logger.debug("all records: {}", FileSystemDatabase.INSTANCE.getAllRecords());
                FileSystemDatabase.INSTANCE.closeDB();
            } else {
                oldIncidentInfoObj = FileProperties.getInstance().getIncidentKey(alertObj.getAlertID());
            }
            ClientRequestHandler requestHandler = new ClientRequestHandler(config);
            if (oldIncidentInfoObj == null) {
                return requestHandler.postAlert(alertObj, isLogToDB);
            } else {
                JsonObject oldInfoObj = new JsonParser().parse(oldIncidentInfoObj).getAsJsonObject();
                String incidentNumber = oldInfoObj.get("number").getAsString();
                String incidentSysId = oldInfoObj.get("sys_id").getAsString();
                logger.info("incidentNumber : {}, incidentSysId : {}", incidentNumber, incidentSysId);
                return requestHandler.updateAlert(alertObj, incidentNumber, incidentSysId, isLogToDB);
            }
        } catch (Exception e) {
            logger.error("Exception: ", e);
            return null;
        } finally {
            if (isLogToDB) {
                FileSystemDatabase.INSTANCE.closeDB();
            }
        }
    }

    /**
     * Manual run with alert ID 1 and severity 2. The cast holds because process returns either a
     * CavExtensionResponse or null.
     */
    public static void main(String[] args) {
        ServicenowExtensionExecutor executor = new ServicenowExtensionExecutor();
        Alert alert = new Alert();
        alert.setAlertMsg("Testing extension");
        alert.setSeverity((byte) 2);
        alert.setAlertID(1);
        CavExtensionResponse res = (CavExtensionResponse) executor.process(alert);
        System.out.println(res);
    }
}
