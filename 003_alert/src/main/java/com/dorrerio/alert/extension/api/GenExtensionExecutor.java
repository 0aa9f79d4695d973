/*
 * Finds the configuration file for the extension named on a multi-condition alert and passes the
 * alert and that configuration to ExtensionBodyBuilder, returning the result of its
 * sendMessageForMulti call. The alert's extension name picks the configuration directory, so
 * alerts for different extensions use this one executor but read separate files. A main method
 * builds one sample alert with a single condition, runs it through the same path and prints the
 * result.
 */
package com.dorrerio.alert.extension.api;

import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.ConditionCommonVectorData;
import com.dorrerio.alert.extension.dto.ConditionDTO;
import com.dorrerio.alert.extension.dto.MetricInformation;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenExtensionExecutor extends CavExtension
{

  private static final Logger logger = LogManager.getLogger(GenExtensionExecutor.class);
  
  /**
   * We have to post condition wise alerts
   */
  @Override
  public Object processMultiCondition(MultiConditionAlert alertObj)
  {
    logger.info("alertObj is: {}", alertObj);
    
    // A null alert returns null before any path is built, because the path needs the extension
    // name read from the alert.
    if (alertObj == null)
    {
      return null;
    }
    
    // For the extension name "bmcremedy" the path is the work path followed by
    // /webapps/sys/CavExtensionsConfig/bmcremedy/config.json.
    String filePath = new StringBuffer()
            .append(CavExtensionsUtility.getWorkPath())
            .append("/")
            .append("webapps")
            .append("/")
            .append("sys")
            .append("/")
            .append("CavExtensionsConfig")
            .append("/")
            .append(alertObj.getExtensionName())
            .append("/")
            .append("config.json")
            .toString();
    
    logger.info("filePath is: {}", filePath);
    // readConfigurationFile is inherited, and its result goes unchanged to sendMessageForMulti as
    // the configuration.
    JsonObject config = readConfigurationFile(filePath);
    return new ExtensionBodyBuilder().sendMessageForMulti(alertObj, config);
  }

  /**
   * Runs processMultiCondition on a hand-built alert so the extension flow can be tried from the
   * command line.
   */
  public static void main(String[] args)
  {
    GenExtensionExecutor executor = new GenExtensionExecutor();

    MultiConditionAlert alert = new MultiConditionAlert();
    alert.setThreshType((byte) 1);
    alert.setTimeWindow(300);
    alert.setTestRun(2451);
    alert.setRuleName("AlertExtension");
    alert.setLevel((byte) 4);
    alert.setAlertTime("11/10/20 13:02:00");
    alert.setAlertGenValue(23.0);
    alert.setRuleExpression("this is rule expression1");

    alert.setServerIP("10.10.50.10");
    alert.setSeverity((byte) 3);
    alert.setAlertType((byte) 0);
    alert.setEventType((byte) 0);
    alert.setEventStatus((byte) 1);
    alert.setAlertID(211);
    alert.setAlertTimeLong(System.currentTimeMillis());
    
    alert.setAlertGenValueStr("Continue alert > 70");
    alert.setAlertMsg("Continue alert - Alert generated at time = 06/14/19 16:47:49. CPU Utilization(Pct) is getting High for $INDICES");
    alert.setRuleDesc("Run the top command and kill some process to decrease CPU Utilization(Pct)");

    // The alert has exactly one condition, "Condition_1". Its group, graph, baseline and vector
    // fields are set below on the same object that is already in the list.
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
    conDTO.setVectorMode((byte) 2);
    conDTO.setVectorName("AppTier>QAServer2;AppTier>QAServer6;AppTier>QAServer8;AppTier>QAServer7;AppTier>QAServer3");
    
    TreeMap<String, ConditionCommonVectorData> conditionCommonVectorMap = new TreeMap<>();
    ConditionCommonVectorData ccvData = new ConditionCommonVectorData();
    ccvData.setCurrentValue(1);
    ccvData.setPrevValue(2);
    ccvData.setTotalVector(1);
    ccvData.setSatisfied(true);
    conditionCommonVectorMap.put("AppTier>QAServer7", ccvData);
    
    // This extension name decides which config.json directory processMultiCondition reads.
    alert.setExtensionName("bmcremedy");
    alert.setPolicyName("BmcRemedy");
    alert.setDerivedExpression("this is derived Expression1");
    // This second setAlertMsg call replaces the message set earlier, so only this later text is on
    // the alert passed to processMultiCondition.
    alert.setAlertMsg("this is alert Msg1");
    alert.setIdcName("Controller_Demo");

    Object res = executor.processMultiCondition(alert);
    System.out.println("Res: " + " " + res);
  }
}
