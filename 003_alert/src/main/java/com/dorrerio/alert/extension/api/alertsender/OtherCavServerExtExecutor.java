/*
 * Loads a JSON configuration once, at construction, from a fixed location under the work path. It
 * then hands each single-condition or multi-condition alert to ClientRequestHandler, which posts
 * the alert to the receivers listed in that configuration. Each process method builds a new
 * handler around the shared config, logs any exception and returns null, so callers never learn
 * whether delivery worked. main builds a sample Alert and runs process on it for a manual check.
 */
package com.dorrerio.alert.extension.api.alertsender;

import com.dorrerio.alert.extension.api.alertsender.common.ClientRequestHandler;
import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonObject;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OtherCavServerExtExecutor extends CavExtension {

  private final static Logger logger = LogManager.getLogger(OtherCavServerExtExecutor.class);

  /**
   * The path is relative and is appended to the work path, with File.separator placed between
   * segments so it matches the platform's separator.
   */
  private final static String CONFIG_FILEPATH = File.separator + "webapps" + File.separator + "sys" + File.separator
      + "CavExtensionsConfig" + File.separator + "alertsender" + File.separator + "config.json";

  private JsonObject config;

  public OtherCavServerExtExecutor() {
    // The file is read only here, so later edits to it are not seen until a new executor is
    // created.
    String filePath = CavExtensionsUtility.getWorkPath() + CONFIG_FILEPATH;
    config = readConfigurationFile(filePath);
  }

  @Override
  public Object processMultiCondition(MultiConditionAlert alertObj) {
    logger.trace("config: {}", config);
    try {
      ClientRequestHandler requestHandler = new ClientRequestHandler(config);
      requestHandler.sendAlertForMulti(alertObj);
      
    } catch (Exception e) {
      logger.error("Exception: ", e);
      
    }
    
    // The handler's result, a CavExtensionResponse or null, is discarded, and null is returned in
    // every case.
    return null;
  }

  @Override
  public Object process(Alert alertObj) {
    try {
    ClientRequestHandler requestHandler = new ClientRequestHandler(config);
    requestHandler.sendAlert(alertObj);
    } catch (Exception e) {
      logger.error("Exception: ", e);
    }
    return null;
  }
  
  public static void main(String[] args) {
    OtherCavServerExtExecutor otherCavSerObj = new OtherCavServerExtExecutor();
    System.out.println(otherCavSerObj.config);
  	Alert alertObj = new Alert();
  	alertObj.setRuleName("ExtRule");
  	alertObj.setAlertMsg("asdasd");
  	alertObj.setAlertMailMessage("asdasdasd");
  	alertObj.setAlertGenValue(20.2);
  	alertObj.setTestRun(2451);
  	alertObj.setAlertType((byte)0);
  	alertObj.setSeverity((byte)1);
  	alertObj.setSourceProtocol("http");
  	alertObj.setSourceIP("10.10.50.5");
  	alertObj.setSourcePort("8001");
  	alertObj.setAlertID(27137);
  	alertObj.setEventStatus((byte)5);
    otherCavSerObj.process(alertObj);
  }

}
