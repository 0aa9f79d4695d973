/*
 * Reads a JSON configuration once, when the executor is built, from a fixed path under the work
 * path. Each alert then gets a fresh CiscoClientRequestHandler that shares that configuration,
 * fetches an access token and sends the alert. A single alert returns the handler's result
 * directly, while a multi-condition alert wraps a non-null result in a one-element list. A null
 * alert or a missing token returns null.
 */
package com.dorrerio.alert.extention.api.ciscospark;

import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.dorrerio.alert.extention.api.ciscospark.common.CiscoClientRequestHandler;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CiscoSparkExtentionExecutor extends CavExtension {

    private final static Logger logger = LogManager.getLogger(CiscoSparkExtentionExecutor.class);

    /**
     * Relative path that is appended to CavExtensionsUtility.getWorkPath() in the constructor, so
     * the file is looked up beneath the work directory.
     */
    private final static String CONFIG_FILEPATH = File.separator + "webapps" + File.separator + "sys" + File.separator + "CavExtensionsConfig" + File.separator + "ciscospark" + File.separator + "config.json";

    /**
     * Loaded once per executor and handed to every handler created by process and
     * processMultiCondition, so each send sees the same settings.
     */
    private JsonObject config;

    public CiscoSparkExtentionExecutor() {

        String filePath = CavExtensionsUtility.getWorkPath() + CONFIG_FILEPATH; //get config file
        config = readConfigurationFile(filePath);
    }

    public Object processMultiCondition(MultiConditionAlert alertObj) {

        logger.trace("Alert object : {}", alertObj);

        if (alertObj == null) {

            logger.info("alertObj is null");
            return null;
        }

        // A new handler is built on every call, but it holds the shared config object rather than
        // its own copy of the settings.
        CiscoClientRequestHandler requestHandler = new CiscoClientRequestHandler(config);

        // The handler either returns a cached token or fetches and stores a new one; null means
        // neither worked.
        String accessToken = requestHandler.getAccessToken();     // get Access token

        if (accessToken != null) {

            CavExtensionResponse res = (CavExtensionResponse) requestHandler.sendMessageToSparkForMulti(alertObj, accessToken);

            // This stays null when the handler returns null (for example after a connection
            // exception), so the caller gets null rather than an empty list.
            ArrayList<CavExtensionResponse> response = null;

            if(res != null) {
                
                response = new ArrayList<CavExtensionResponse>();
                response.add(res);
            }

            return response;

        } else {

            // accessToken is always null in this branch, so the log line records null.
            logger.info("Error in sending message with accessToken :{}", accessToken);
            return null;
        }

    }

    public Object process(Alert alertObj) {

        logger.trace("Alert object : {}", alertObj);

        if (alertObj == null) {

            logger.info("alertObj is null");
            return null;
        }

        CiscoClientRequestHandler requestHandler = new CiscoClientRequestHandler(config);

        String accessToken = requestHandler.getAccessToken();     // get Access token

        if (accessToken != null) {

            return requestHandler.sendMessageToSpark(alertObj, accessToken);

        } else {

            logger.info("Error in sending message with accessToken :{}", accessToken);
            return null;
        }
    }

    /**
     * Builds a sample alert, runs it through process and prints the result. This needs the
     * configuration file to exist under the work path.
     */
    public static void main(String[] args) {

        CiscoSparkExtentionExecutor executor = new CiscoSparkExtentionExecutor();

        Alert alert = new Alert();
        alert.setAlertType((byte)1);
        alert.setAlertMsg("Testing Cisco Spark Alert extension");
        alert.setSeverity((byte)3);
        alert.setRuleName("Ruleeee");
        alert.setGroupName("SysStats Linux Extended");
        alert.setGraphNames("CPU Utilization");
        alert.setAlertID(5);
        alert.setVectorName("Dorrerio>Ubuntu54");
        alert.setThreshType((byte)0);
        alert.setAlertType((byte)0);

        Object obj = executor.process(alert);

        System.out.println("Object =="+obj);
    }
}
