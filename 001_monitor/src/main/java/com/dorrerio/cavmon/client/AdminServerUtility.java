/*
 * Runs an external agent-connection settings program and turns its output into an NDCInfoDTO.
 * getNDCPortByShell builds the argument array with getCmdArray, hands it to processCmd, and parses
 * the returned key=value lines back into the DTO it was given. processCmd drains stderr through
 * getAndLogCmdError, waits for exit through checkIfCmdSucess, and only then reads stdout. Any
 * failure comes back as a list whose first element is the literal "ERROR", followed by a message.
 * All methods are static and share only the className tag and the caller's AdminServerLog.
 */
package com.dorrerio.cavmon.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AdminServerUtility
{
  private static String className = "AdminServerUtility";

  private static Vector<String> processCmd(String Cmd, AdminServerLog log)
  {
    return processCmd(Cmd, null, log);
  }

  /**
   * Returns trimmed stdout lines on success, or ["ERROR", message] when stderr is non-blank, the
   * exit code is non-zero or the process cannot start. Cmd is executed only when cmdArray is null;
   * otherwise it just labels messages.
   */
  private static Vector<String> processCmd(String Cmd, String[] cmdArray, AdminServerLog log)
  {
    String methodName = "processCmd";
    Process child = null;
    BufferedReader Object = null;
    String line = "";
    Vector<String> vecOfStrings = new Vector<String>();

    try {      
      child = (cmdArray != null) ? Runtime.getRuntime().exec(cmdArray) : Runtime.getRuntime().exec(Cmd);
      if (child == null) {
        vecOfStrings.add("ERROR");
        vecOfStrings.add("Process null... Error in executing command " + Cmd);
        log.errorLog(Cmd, methodName, "", "", vecOfStrings.toString());
        return vecOfStrings;
      }
      
      // Stderr is read to EOF before waiting on the process. Output that trims to empty, such as a
      // single blank line, does not count as an error.
      String errorStream = getAndLogCmdError(Cmd, child, log);
      if(errorStream != null && !errorStream.trim().equals("")){
        vecOfStrings.add("ERROR");
        vecOfStrings.add("Get Error stream... Error in executing command " + Cmd + "\n" + errorStream);
        return vecOfStrings;
      }
      
      
      // Stdout is read only after a zero exit, so a failed run returns no output lines.
      if (!checkIfCmdSucess(child, Cmd, log))
      {
        vecOfStrings.add("ERROR");
        vecOfStrings.add("Not getting success... Error in executing command " + Cmd);
        log.errorLog(Cmd, methodName, "", "", vecOfStrings.toString());
        return vecOfStrings;
      }
      
      Object = new BufferedReader(new InputStreamReader(child.getInputStream()));
      while ((line = Object.readLine()) != null)
      {
        vecOfStrings.add(line.trim());
      }
    }catch (Exception Obj)
    {
      vecOfStrings.add("ERROR");
      vecOfStrings.add("Exception in executing command " + Cmd);
      log.errorLog(Cmd, methodName, "", "", vecOfStrings.toString());
    }finally
    {
      // The child is destroyed on every path, including success, after its output has been
      // consumed.
      if (child != null){
        child.destroy();
      }
      
      if (Object != null){
        try{
          Object.close();
        }catch (IOException e){
        }
      }
    }
    
    return vecOfStrings;
  }

  /**
   * Blocks in waitFor until the process exits and returns true only for exit code 0. A null
   * process, a non-zero code or an interruption is logged and yields false.
   */
  private static boolean checkIfCmdSucess(Process pid, String cmd, AdminServerLog log)
  {
    int intResult;
    String methodName = "checkIfCmdSucess";

    try
    {
      log.debugLog(className, methodName, "", "", "Waiting for child.exitValue(). command is = " + cmd);
      if (pid != null)
      {
        intResult = pid.waitFor();
        if (intResult == 0)
        {
          intResult = pid.exitValue();
          if (intResult != 0)
          {
            log.errorLog(className, methodName, "", "", "Command(" + cmd + ") execution error. Exit value = " + intResult);
            return false;
          }
          else
            return true;
        }
        else
        {
          log.errorLog(className, methodName, "", "", "Command(" + cmd + ") execution error. Wait exit value = " + intResult);
          return false;
        }
      }
      else
      {
        log.errorLog(className, methodName, "", "", "Command(" + cmd + ") execution error ");
        return false;
      }
    }
    catch (InterruptedException Obj)
    {
      log.stackTraceLog(className, methodName, "", "", "Exception in checking command(" + cmd + ") successfully over.", Obj);
      return false;
    }
  }
  
  /**
   * Joins stderr lines, each prefixed by a newline, so lines "a" and "b" give "\na\nb". Returns ""
   * when stderr is empty or reading it fails, and processCmd treats that as no error.
   */
  private static String getAndLogCmdError(String cmd, Process child, AdminServerLog log){
    String methodName = "getAndLogCmdError";
    
    try{
      BufferedReader stdErr = new BufferedReader(new InputStreamReader(child.getErrorStream()));
      
      String line = "";
      String errStream = "";
      boolean hasErrStream = false;
      
      while ((line = stdErr.readLine()) != null)
      {
        errStream = errStream + "\n" + line;
        hasErrStream = true;
      }
      
      if(hasErrStream)
        log.errorLog(className, methodName, "", "", "Command- \"" + cmd + "\" returns following error stream:" + errStream);
      
      stdErr.close();
      return errStream;
    }catch(IOException Obj){
      log.debugLog(className, methodName, "", "", "Exception in logging process error stream." + Obj.getMessage());
      log.stackTraceLog(className, methodName, "", "", "Exception in logging process error stream = ", Obj);
      return "";
    }
  }
  
  /**
   * Builds the argv in the same flag order as NDCInfoDTO.getCmdArgs. Null strings and -1 port or
   * flags are left out, so test run 1234, cMode 2 and debug 0 alone give [cmdPath, --test_run,
   * 1234, --cmode, 2, --debug, 0].
   */
  private static String[] getCmdArray(String cmdPath, NDCInfoDTO dto)
  {
    List<String> args = new ArrayList<String>();
    args.add(cmdPath);
    args.add("--test_run");
    args.add(String.valueOf(dto.getTestRun()));
    if (dto.getTopolgy() != null) { args.add("--topology"); args.add(dto.getTopolgy()); }
    if (dto.getTier() != null) { args.add("--tier"); args.add(dto.getTier()); }
    if (dto.getServer() != null) { args.add("--server"); args.add(dto.getServer()); }
    if (dto.getServerIp() != null) { args.add("--server_ip"); args.add(dto.getServerIp()); }
    args.add("--cmode");
    args.add(String.valueOf(dto.getcMode()));
    if (dto.getNdcIp() != null) { args.add("--ndc_ip"); args.add(dto.getNdcIp()); }
    if (dto.getNdcPort() != -1) { args.add("--ndc_port"); args.add(String.valueOf(dto.getNdcPort())); }
    if (dto.getAutoScale() != -1) { args.add("--flags"); args.add(String.valueOf(dto.getAutoScale())); }
    args.add("--debug");
    args.add(String.valueOf(dto.getDebugLevel()));
    return args.toArray(new String[args.size()]);
  }

  /**
   * Fills the given DTO and returns that same instance. On an ERROR result it appends each message
   * line after the marker to errMsg with a leading newline, sets success to false and leaves the
   * other fields unchanged.
   */
  public static NDCInfoDTO getNDCPortByShell(NDCInfoDTO ndcInfoDTO, AdminServerLog log)
  {
    String methodName = "getNDCPortByShell";
    String loopBackIP = "127.0.0.1";
    String currentLine = "";
    
    log.debugLogAlways(className, methodName, "", "", "Method Called. CmdArgs = " + ndcInfoDTO.getCmdArgs());
    
    String cmdPath = AdminServerHelper.getWorkPath() + "/bin/nsi_agent_connection_settings";
    // The joined string form only labels log messages, because the non-null array from getCmdArray
    // is what gets executed.
    Vector<String> vectorResponse = processCmd(cmdPath + ndcInfoDTO.getCmdArgs(), getCmdArray(cmdPath, ndcInfoDTO), log);
    
    log.debugLogAlways(className, methodName, "", "", "VectorResponse = " + vectorResponse);
    
    if(vectorResponse.size() > 0 && vectorResponse.get(0).startsWith("ERROR")){
      for (int idx = 1; idx < vectorResponse.size(); idx++){
        ndcInfoDTO.getErrMsg().append("\n" + vectorResponse.get(idx));
      }
      
      ndcInfoDTO.setSuccess(false);
      return ndcInfoDTO;
    }
    
    for (int idx = 0; idx < vectorResponse.size(); idx++)
    {
      currentLine = vectorResponse.get(idx);
      // Lines without "=" are ignored, and only the text between the first and second "=" is kept,
      // so "msg=a=b" yields "a".
      String temp[] = currentLine.split("=");
      
      if(temp.length > 1){
        if (temp[0].startsWith("cmode")) {
          ndcInfoDTO.setcMode(Integer.parseInt(temp[1]));
        } else if (temp[0].startsWith("ndc_ip")) {
          ndcInfoDTO.setNdcIp(temp[1]);
        } else if (temp[0].startsWith("ndc_port")) {
          ndcInfoDTO.setNdcPort(Integer.parseInt(temp[1]));
        } else if (temp[0].startsWith("my_host")) {
          ndcInfoDTO.setMyHost(temp[1]);
        } else if (temp[0].startsWith("server_ip")) {
          ndcInfoDTO.setServerIp(temp[1]);
        } else if (temp[0].startsWith("server")) {
          ndcInfoDTO.setServer(temp[1]);
        } else if (temp[0].startsWith("topology")) {
          ndcInfoDTO.setTopolgy(temp[1]);
        } else if (temp[0].startsWith("msg")) {
          ndcInfoDTO.getErrMsg().append(temp[1]);
        } else if(temp[0].startsWith("create_ts")){
          ndcInfoDTO.setCreateTimeStamp(Long.parseLong(temp[1]));
        } else if (temp[0].startsWith("created_by")){
          ndcInfoDTO.setCreatedBy(temp[1]);
        } else if (temp[0].startsWith("auto_scale")){
          ndcInfoDTO.setAutoScale(Integer.parseInt(temp[1]));
        }
      }
    }
    
    // If the trimmed server IP equals my_host, ignoring case, the loopback address replaces it.
    // When my_host is unset the comparison is false and the IP is kept.
    if((ndcInfoDTO.getServerIp() != null) && ndcInfoDTO.getServerIp().trim().equalsIgnoreCase(ndcInfoDTO.getMyHost()))
      ndcInfoDTO.setServerIp(loopBackIP);

    log.debugLogAlways(className, methodName, "", "", "After setting value. ServerIP = " + ndcInfoDTO.getServerIp() + ", Server = " + ndcInfoDTO.getServer());
    
    //In inbound mode, the NDC IP and port are cleared.
    if(ndcInfoDTO.getcMode() == AdminServer.IN_BOUND_MODE){
      ndcInfoDTO.setNdcIp(null);
      ndcInfoDTO.setNdcPort(-1);
    }
    
    return ndcInfoDTO;
  }
}
