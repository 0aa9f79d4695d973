/*
 * Builds a topology from the output of the nsu_show_server command. getTopologyDataFromServersFile
 * calls getServerInformation, splits each returned line on "|", skips lines whose first field
 * starts with "#", and files every server under a single tier with id -1 named "default". Failures
 * are reported through the returned DTO's status and errMsg. changeFilePerm runs nsi_change_perm
 * as root, with each argument single-quoted by quoteArg.
 */
package com.dorrerio.topology.bean;

import java.util.LinkedHashMap;
import java.util.Vector;

import pac1.Bean.CmdExec;
import pac1.Bean.Log;
import pac1.Bean.rptUtilsBean;

public class TopologyFileInfo
{
  private static String className = "TopologyFileInfo";
  
  /**
   * Static and shared by all callers; each getTopologyDataFromServersFile call overwrites it, so
   * overlapping calls change each other's logging level.
   */
  private static int debugLevel = 0; 
  // This method executes the nsu_show_server command to fetch the topology from servers.dat file
  private static Vector getServerInformation(StringBuffer errMsg)
  {
    Vector serverVec = new Vector();
    boolean status   = false;
    
    if (debugLevel > 0)
      Log.debugLogAlways(className, "getServerInformation", "", "", "Method Started.");
    
    try
    {
      long startTime = System.currentTimeMillis();
      String command = "nsu_show_server";
      String arg    = "-a -r";
      String prefix = "";
      String product = "netstorm";
      String username = null;
      int option = 0;
    
      CmdExec cmd = new CmdExec();
      // getResultByCommand fills serverVec; when it reports failure the method appends to errMsg
      // and returns null.
      status = cmd.getResultByCommand(serverVec, prefix + command, arg, option, product, username);

      if (!status)
      {
        Log.errorLog(className, "getServerInformation", "", "", "Error in extracting information from servers.dat file.");
        errMsg.append("Error in extracting information from servers.dat file.");
        return null;
      }

      long endTime = System.currentTimeMillis();
      String totalTime = rptUtilsBean.convertMilliSecToSecs(endTime - startTime);
      if (debugLevel > 0)
        Log.debugLogAlways(className, "getServerInformation", "", "", "Time taken to execute command " + command + " = " + totalTime + " seconds.");

      return serverVec;
    }
    catch(Exception ex)
    {
      // Any exception also yields null with a message, so the caller handles a failure and an
      // exception the same way.
      Log.stackTraceLog(className, "runCmd", "", "", "Exception in getServerInformation() -", ex);
      errMsg.append("Error in getServerInformation");
      return null;
    }
  }
  
  public static TopologyDTO getTopologyDataFromServersFile(TopologyDTO topoObj)
  {
    // Set first so that getServerInformation logs at the same level as this call.
    debugLevel = topoObj.getDebugLevel();
    if (debugLevel > 0)
      Log.debugLogAlways(className, "getTopologyObject", "", "", "Method Started");

    StringBuffer errMsg = new StringBuffer();
    TopologyDTO returnObj = null;
    returnObj = new TopologyDTO();
    
    // Id -1 is also the tier's key in tierMap and the tier id given to every server below.
    Tier tierObj = new Tier();
    tierObj.setTierId(-1);
    tierObj.setTierName("default");
    tierObj.setTierDescription("default");
    
    // Construct a structure from servers.dat file
    Vector serverVec = getServerInformation(errMsg);
    
    // Null and empty output are treated alike. errMsg may already hold the command error, so both
    // messages are joined with no separator.
    if (serverVec == null || serverVec.size() <= 0) // No topology directory present and no data in servers.dat file
    {
      returnObj.setStatus(false);
      errMsg.append("No topology directory present and no data in servers.dat file");
      returnObj.setErrMsg(errMsg);
      return returnObj;
    }

    // Raised only for uncommented lines, so ids run 0..n-1 without gaps: lines A, #B, C give A→0
    // and C→1.
    int uniqueServerId = 0;
    Server serverObj;
    LinkedHashMap<Integer, Server> serverMap = new LinkedHashMap<Integer, Server>();
    
    for (int i = 0; i < serverVec.size(); i++)
    {
      serverObj = new Server(true);
      // Each uncommented line must split into at least seven fields; a shorter line makes the
      // index access throw, and this method does not catch it.
      String[] serverData = rptUtilsBean.split(serverVec.get(i).toString(), "|");
      
      if (debugLevel > 0)
        Log.debugLogAlways(className, "getTopologyObject", "", "", "server.dat data" +  serverVec.get(i).toString());
      
      if(serverData[0].startsWith("#")) //if server is commented then skip from fetching
      	continue;
      
      serverObj.setServerId(uniqueServerId);
      serverObj.setServerName(serverData[0]);
      if (debugLevel > 0)
        Log.debugLogAlways(className, "getTopologyObject", "", "", "server id" + uniqueServerId + "serverName" + serverData[0]);
      
      serverObj.setSshEnable(serverData[1]);
      serverObj.setUsername(serverData[2]);
      serverObj.setPassword(serverData[3]);
      serverObj.setJavaHome(serverData[4]);
      serverObj.setCavMonHome(serverData[5]);
      serverObj.setIsAgentless(serverData[6]);

      // The display name is set to the server name, since the line holds no separate display
      // field.
      serverObj.setServerDisplayName(serverData[0]);

      serverObj.setTierId(-1);
      // LinkedHashMap keeps the servers in command output order.
      serverMap.put(uniqueServerId, serverObj);

      uniqueServerId++;
    }
    
    tierObj.setServerMap(serverMap);
    LinkedHashMap<Integer, Tier> tierMap = new LinkedHashMap<Integer, Tier>();
    tierMap.put(tierObj.getTierId(), tierObj);
    
    returnObj.setTierHashMap(tierMap);
    returnObj.setStatus(true);
    returnObj.setDataFromServersFile(true);
    
    return returnObj;
  }
  
  /*
   * Changes owner, group and permission of a file or directory
   * by running nsi_change_perm as root.
   */
  public static boolean changeFilePerm(String fileName, String userName, String group, String permission)
  {
     try 
     {
       CmdExec cmdExec = new CmdExec();
       Log.debugLog(className, "changeGraphFilePerm", "", "", "DirOrfile =" + fileName +", Owner=" + userName + ", Group=" + group + ", Permision=" + permission);
       String args = quoteArg(fileName) + " " + quoteArg(userName) + " " + quoteArg(group) + " " + quoteArg(permission);
       // No output vector is needed, and the command runs as "root"; its boolean result is
       // returned unchanged.
       boolean retValue = cmdExec.getResultByCommand(null, "nsi_change_perm", args, 0, "", "root");
       if(retValue)
       {
         return retValue;
       }
       else
       {
    	 Log.errorLog(className, "changeGraphFilePerm", "", "", "Error in changing Dir/File permission of  " + fileName);
       }
       return retValue;
     } 
     catch (Exception e) 
     {
       // This also catches the IllegalArgumentException from quoteArg, so a rejected argument ends
       // as false.
       Log.errorLog(className, "changeGraphFilePerm", "", "", "Exception while changing Dir/File permission -" + e);
       return false;
     }
   }

  // Wraps a value in single quotes so that it is passed as one literal argument.
  private static String quoteArg(String value)
  {
    // String.valueOf turns null into the text "null", so a null argument is passed as 'null'.
    String text = String.valueOf(value);
    // A single quote inside the value would break the one-argument wrapping, so such values are
    // rejected instead of passed on.
    if (text.indexOf('\'') >= 0)
      throw new IllegalArgumentException("Invalid argument for nsi_change_perm: " + text);
    return "'" + text + "'";
  }
}
