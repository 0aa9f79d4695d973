/*
 * Sends an alert raised by the alert system to Slack by loading a JSON configuration once and
 * handing each alert to SlackClientRequestHandler. The constructor resolves the configuration path
 * under the work path and reads it with readConfigurationFile, a method this class inherits from
 * CavExtension. processMultiCondition rejects a null alert or a missing or empty access token,
 * then delegates the request and wraps the single response in a list. main builds a sample alert
 * with one condition and runs it end to end.
 */
package com.dorrerio.alert.extension.api.slack;

import com.dorrerio.alert.extension.api.slack.common.SlackClientRequestHandler;
import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.ConditionCommonVectorData;
import com.dorrerio.alert.extension.dto.ConditionDTO;
import com.dorrerio.alert.extension.dto.MetricInformation;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is entry point of Slack Extension. This class extends from CavExtension
 * Extra Features can be added as required in Extension.
 */
public class SlackExtensionExecutor extends CavExtension 
{
  private static final Logger logger = LogManager.getLogger(SlackExtensionExecutor.class);
  /**
   * Built with File.separator so the relative path matches the platform; the constructor appends
   * it to the work path.
   */
  private static final String CONFIG_FILEPATH = File.separator + "webapps" + File.separator + 
      "sys" + File.separator + "CavExtensionsConfig" + File.separator + "slack" + File.separator + "config.json";
  
  /**
   * Loaded once per executor and shared with every handler that processMultiCondition creates; a
   * null config is treated as having no access token.
   */
  private JsonObject config = null; 
  
  public SlackExtensionExecutor() 
  {
    // The configuration file is read again each time an executor is constructed, so edits take
    // effect only for new executors.
    String filePath = CavExtensionsUtility.getWorkPath() + CONFIG_FILEPATH;
    config = readConfigurationFile(filePath);
  }
  
  
  /**
   * This will get called by system when Alert is generated and sends the alert message to Slack.
   */
  @Override
  public Object processMultiCondition(MultiConditionAlert alertObj)
  {
    logger.trace("Alert object : {}", alertObj);
    
    // No request is attempted for a null alert, and the caller gets null rather than an empty
    // list.
    if(alertObj == null)
    {
      logger.info("alertObj is null");
      return null;
    }
    
    // The handler receives the whole config object, because it reads the sender list, message body
    // type, protocol and host name from it.
    SlackClientRequestHandler requestHandler = new SlackClientRequestHandler(config);
    // A null config, a missing key and a JSON null all yield null here, and the next check also
    // rejects an empty string.
    String accessToken = (config == null || !config.has("accessToken") || config.get("accessToken").isJsonNull())
        ? null : config.get("accessToken").getAsString();
    if(accessToken == null || accessToken.length() == 0)
    {
      logger.info("Error in sending message with accessToken :{}", accessToken);
      return null;
    }
    
    CavExtensionResponse res = (CavExtensionResponse)requestHandler.sendMessageToSlick(alertObj, accessToken);
    ArrayList<CavExtensionResponse> response = null;
    
    // The handler returns null when no sender's policy matches or when any exception occurs, and
    // in those cases this method returns null instead of an empty list.
    if (res != null)
    {
      response = new ArrayList<CavExtensionResponse>();
      response.add(res);
    }

    return response;
  }
  
  public static void main(String[] args)
  {
    // The log file property is set before the executor is created, so it already exists when the
    // constructor and the handler run.
    System.setProperty("alertLogFilePath",CavExtensionsUtility.getWorkPath() + "/webapps/netstorm/logs/extensions.log");
    
    SlackExtensionExecutor executor = new SlackExtensionExecutor();
    
    MultiConditionAlert alert = new MultiConditionAlert();
    alert.setAlertMsg("Testing Slack extension");
    
    alert.setServerIP("10.10.50.5");
    alert.setSeverity((byte)2);
    alert.setAlertID(1L);
    alert.setAlertTimeLong(System.currentTimeMillis());
    // This call replaces the message set a few lines above, so only this text is sent.
    alert.setAlertMsg("Continue alert - Alert generated at time = 06/14/19 16:47:49. CPU Utilization(Pct) is getting High for $INDICES");
    alert.setRuleDesc("Run the top command and kill some process to decrease CPU Utilization(Pct)");
    
    ArrayList<ConditionDTO> conditionList = new ArrayList<>();
    ConditionDTO conDTO = new ConditionDTO();
    conDTO.setName("Condition_1");
    conditionList.add(conDTO);
    alert.setConditionList(conditionList);
    
    MetricInformation groupInfo = new MetricInformation();
    groupInfo.setId(10108);
    groupInfo.setName("SysStats Linux Extended");
    conDTO.setGroupInfo(groupInfo);
    
    MetricInformation graphInfo = new MetricInformation();
    graphInfo.setId(17);
    graphInfo.setName("IOWait CPU (Pct)");
    conDTO.setGraphInfo(graphInfo);
    
    conDTO.setBaselineName("Default Baseline");
    conDTO.setVectorMode((byte)2);
    conDTO.setVectorName("AppTier>QAServer2;AppTier>QAServer6;AppTier>QAServer8;AppTier>QAServer7;AppTier>QAServer3");
    
    TreeMap<String,ConditionCommonVectorData> conditionCommonVectorMap = new TreeMap<>();
    ConditionCommonVectorData ccvData = new ConditionCommonVectorData();
    ccvData.setCurrentValue(1.0);
    ccvData.setPrevValue(2.0);
    ccvData.setTotalVector(1.0);
    ccvData.setSatisfied(true);
    conditionCommonVectorMap.put("AppTier>QAServer7", ccvData);
    
    
    // processMultiCondition returns a list of responses
    Object res = executor.processMultiCondition(alert);
    // Prints the single-element response list, or null when nothing was sent.
    System.out.println(res);
  }
}
