/*
 * Sends a multi-condition alert to Teams. The constructor reads a JSON config once from a fixed
 * path under the work directory. Each processMultiCondition call passes that config and the alert
 * to a new TeamsClientRequestHandler and wraps its single result in a list.
 */
package com.dorrerio.alert.extension.api.teams;

import com.dorrerio.alert.extension.api.teams.common.TeamsClientRequestHandler;
import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamsExtensionExecutor extends CavExtension {

  private static final Logger logger = LogManager.getLogger(TeamsExtensionExecutor.class);
  /**
   * Appended to CavExtensionsUtility.getWorkPath() and built with File.separator, so the path uses
   * the platform's separator.
   */
  private static final String CONFIG_FILEPATH = File.separator + "webapps" + File.separator + "sys" + File.separator + "CavExtensionsConfig" + File.separator + "microsoftteams" + File.separator + "config.json";
  private JsonObject config;

  public TeamsExtensionExecutor() {
    String filePath = CavExtensionsUtility.getWorkPath() + CONFIG_FILEPATH;
    config = readConfigurationFile(filePath);
  }

  @Override
  public Object processMultiCondition(MultiConditionAlert alertObj) {
    logger.trace("Alert object: {}", alertObj);
    
    if (alertObj == null) {
      logger.error("MultiConditionAlert Object is null");
      return null;
    } 

    // The result is a one-element list, or null when the alert is null or the handler returns
    // null, so callers must check for null.
    TeamsClientRequestHandler requestHandler = new TeamsClientRequestHandler(config);
    CavExtensionResponse res = (CavExtensionResponse)requestHandler.sendMessageToTeams(alertObj);
    ArrayList<CavExtensionResponse> response = null;
    if (res != null) {
      response = new ArrayList<>();
      response.add(res);
    }
    return response;
  }
  
  public static void main(String[] args) {
  }
}
