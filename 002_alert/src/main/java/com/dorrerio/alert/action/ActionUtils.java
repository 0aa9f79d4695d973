/*
 * Asks the NDC for an agent's process details and parses the reply, which is split on '^^' and
 * '|'. Other methods read the NDC port and a test run's current partition from files under the
 * work path, pick values out of hierarchy tag lists, and fetch topology JSON over REST.
 * getProcessIdUsingNDC retries getInstanceID until it finds a pid. getTopologyList puts a
 * RestClient task into a caller-owned FutureTask array, and
 * readJsonArrayObjectAndMapToSpecifiedClass then reads slot 0 of that array, so they must be
 * called in that order on the same array.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.RestClient;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.function.IntSupplier;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

import pac1.Bean.CmdExec;
import pac1.Bean.Config;

public class ActionUtils {

  private final static Logger log = LogManager.getLogger(ActionUtils.class);

  /**
   * Name of the properties file that getCurrentPartitionNameByTestRunNumber looks for inside each
   * test run's log directory.
   */
  private static String PARTITION_INFO_FILE_NAME = ".curPartition";

  /**
   * Makes up to five attempts and stops at the first response whose pid is not negative; if all
   * five fail, the last attempt's response is returned unchanged.
   */
  public NDCResponseWithPids getProcessIdUsingNDC(String ndcIp, String ndcPort, String tier, String server, String instance) {
    log.debug("Method Start. Run command on localhost for tirt : {}, server : {}, instance : {}", tier, server, instance);
    NDCResponseWithPids response = null;
    try{
      String strCmdName = "ndi_send_msg_ex";
      String tierServerInstanceName = "";
      // The tier-only form is sent whenever server is null, whether or not instance is given.
      if(instance == null && server != null){
        tierServerInstanceName = "Tier=" + tier + ";Server=" + server + ";fromTD=1";
      } else if(server == null){
        tierServerInstanceName = "Tier=" + tier + ";fromTD=1";
      } else {
        tierServerInstanceName = "Tier=" + tier + ";Server=" + server + ";Instance=" + instance +";fromTD=1";
      }
      // For tier T1 and server S1 the arguments read ' <ip> <port>
      // "nd_control_req:action=get_bci_agents_info;Tier=T1;Server=S1;fromTD=1\n"', with the
      // newline inside the quotes.
      String cmdArgs = " " + ndcIp + " " + ndcPort + " " + "\"nd_control_req:action=get_bci_agents_info;" + tierServerInstanceName + "\n\"";
      for(int i = 0 ; i < 5; i++)
      {
        response = getInstanceID(strCmdName, cmdArgs, i, tier, server, instance);
        if(response.getPid() > -1)
        {
          break;
        }
      }
    }catch(Exception e){
      // Any exception yields a fresh response with pid -1, so the caller can always test getPid.
      log.error("Command execution failed for command : ", e);
      response = new NDCResponseWithPids();
      response.setPid(-1);
    }
    log.trace("instanceProcessIdList : {}", response);
    return response;
  }

  /**
   * The output is read through Vector.toString, so it is wrapped in square brackets. The first
   * '^^' segment carries the test run (third ':' field of its first '|' field) and the topology
   * name. Each later segment is one agent row, taken when every non-null tier, server and instance
   * argument equals its columns 0, 1 and 2. The loop does not stop at a match, so the last
   * matching row wins.
   */
  public NDCResponseWithPids getInstanceID(String strCmdName, String cmdArgs,int cmdCount, String tier, String server, String instance)
  {
    NDCResponseWithPids response = new NDCResponseWithPids();
    Vector<String> vecCmdOutput = new Vector<>();
    CmdExec cmdExec = new CmdExec();
    log.debug("Command for get InstanceId : {} {}", strCmdName,cmdArgs);

    // A false return means the command itself failed, so there is no output to parse.
    if(!cmdExec.getResultByCommand(vecCmdOutput, strCmdName, cmdArgs, 0 , "dorrerio", null))
    {
      log.debug("error occur while getting ND instance cmdArgs", cmdArgs);
      response.setPid(-1);
      return response;
    }
    if(vecCmdOutput.toString().contains("Error;")){
      // Logs the text after the last '^' up to the first ']', the bracket that closes the vector's
      // text.
      log.info("Unable to get instance due to {}", vecCmdOutput.toString().substring(vecCmdOutput.toString().lastIndexOf("^")+1,vecCmdOutput.toString().indexOf("]")));
      response.setPid(-1);
      return response;
    }
    try{
      log.debug("vecCmdOutput : {}", vecCmdOutput);
      String strArr[] = vecCmdOutput.toString().split("\\^\\^");
      String[] agentInfo = strArr[0].split("\\|");
      String tr = agentInfo[0].split(":")[2];
      response.setTr(Integer.parseInt(tr));
      response.setTopologyName(agentInfo[1]);
      if(strArr.length > 1){
         for(int i = 1; i < strArr.length; i ++)
         {
           String[] data = strArr[i].split("\\|");
            if(!(tier != null && !tier.equals(data[0])) && !(server != null && !server.equals(data[1])) && !(instance != null && !instance.equals(data[2])))
            {
              response.setTier(data[0]);
              response.setServer(data[1]);
              response.setInstance(data[2]);
              response.setSearchPattern(data[3]);
              // Columns 4 to 7 are not read; column 8 is the pid and columns 9 to 12 are agent
              // type, status, server IP and environment.
              response.setPid(Integer.parseInt(data[8]));
              response.setAgentType(data[9]);
              response.setStatus(data[10]);
              response.setServerIP(data[11]);
              response.setEnvironment(data[12]);
            }
         }
      }
    }catch(Exception e){
      // A short row or a non-numeric field ends up here; fields set before the failure stay on the
      // response, but pid is forced to -1.
      log.error("Exception occured during getNDInstanceProcessID", e);
      response.setPid(-1);
    }
    return response;
  }

  /**
   * Starts from 7892 and overrides it with the second space-separated token of each PORT line, so
   * the last such line wins. A missing or unreadable file keeps the default. The token may be
   * 'host:port', which CPUProfileJob splits.
   */
  public static String getNDCPort() {
    String ndcPort = "7892";
    File ndcConfFile = new File(Config.getWorkPath() + "/ndc/conf/ndc.conf");
    FileInputStream fis = null;
    BufferedInputStream bis = null;

    try{
      fis = new FileInputStream(ndcConfFile);
      bis = new BufferedInputStream(fis);
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));
      String line;

      while((line = br.readLine()) != null){
        if(line.startsWith("#"))
          continue;
        line = line.trim();
        if(line.startsWith("PORT"))
          ndcPort = line.split(" ")[1];
      }
    }catch(IOException ex){
      log.error("message-{}-{}", ex.getMessage(), ex);
    } finally{
      try {
        if (fis != null)
          fis.close();
        if (bis != null)
          bis.close();
      } catch (IOException e) {
        log.error("message-{}-{}", e.getMessage(), e);
      }
    }
    return ndcPort;
  }

  /**
   * Loads TR<testRun>/.curPartition under webapps/logs as properties and returns its
   * CurPartitionIdx as text; a missing file, a missing key or any exception gives null.
   */
  public String getCurrentPartitionNameByTestRunNumber(int testRun){

    FileInputStream fileInputStream = null;

    try
    {
      String filePath = Config.getWorkPath() + "/webapps/logs/TR" + testRun + "/" + PARTITION_INFO_FILE_NAME;
      File partitionInfoFile = new File(filePath);

      if (!partitionInfoFile.exists())
      {
        log.error("Partition Information File " + PARTITION_INFO_FILE_NAME  + " is not available in test run " + testRun + ".");
        return null;
      }

      Properties properties = new Properties();
      fileInputStream = new FileInputStream(partitionInfoFile);

      properties.load(fileInputStream);


      if (properties.containsKey("CurPartitionIdx"))
      {
        return properties.getProperty("CurPartitionIdx");
      }
      else
      {
        log.error("Current partition information not available in Test Run "+testRun);
         return null;
      }
    }
    catch (Exception e)
    {
      log.error("Exception  - {}", e);
    }
    finally
    {
      if(fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          log.error("IOException in closing stream   - {}", e);
        }
      }
    }
    return null;
  }

  /**
   * Takes the first tag whose key equals keyField; with no such tag, Optional.get throws
   * NoSuchElementException.
   */
  public static String getTagValue(ArrayList<HierarchyInfo> tags, String keyField) {
    Optional<HierarchyInfo> matchingTag = tags.stream().filter(t -> t.getKey().equals(keyField)).findFirst();
    return matchingTag.get().getValue();
  }

  /**
   * Joins every tag value after the Server tag with '>': tags Tier=T1, Server=S1, Instance=I1,
   * Sub=A give 'I1>A'. Without a Server tag the index is -1, so all tags are joined.
   */
  public static String getInstanceValue(ArrayList<HierarchyInfo> tags) {
    int serverIdx = getTagIndex(tags, "Server");
    StringBuilder instance = new StringBuilder();
    for (int i = serverIdx + 1; i < tags.size(); i++) {
      if (instance.length() == 0) {
        instance.append(tags.get(i).getValue());
      } else {
        instance.append(">").append(tags.get(i).getValue());
      }
    }
    return instance.toString();
  }
  
  /**
   * keyField is the receiver of equals, so a tag with a null key just fails to match; -1 means no
   * tag matched.
   */
  public static int getTagIndex(ArrayList<HierarchyInfo> tags, String keyField) {
    return IntStream.range(0, tags.size())
            .filter(i -> keyField.equals(tags.get(i).getKey()))
            .findFirst()
            .orElseGet(new IntSupplier() {
              @Override
              public int getAsInt() {
                return -1;
              }
            });
  }

  /**
   * Blocks on task[0] until the REST result is ready, then parses it as a JSON array and maps each
   * element with Gson onto obj's runtime class; obj serves only as a type sample. A malformed
   * element ends the loop and returns what was mapped so far. Text that is not a JSON array is
   * thrown to the caller.
   */
  public <T> ArrayList<T> readJsonArrayObjectAndMapToSpecifiedClass(T obj, FutureTask[] task) throws Exception
  {
    JSONParser parser = new JSONParser();
    JSONArray json = (JSONArray) parser.parse(task[0].get().toString());
    Iterator itr = json.iterator();
    ArrayList<T> dataList = new ArrayList<T>();
    try {
      while (itr.hasNext()) {
        T convertedObj = (T) new Gson().fromJson(itr.next().toString(), obj.getClass());
        dataList.add(convertedObj);
      }
    }
    catch(JsonSyntaxException e)
    {
      log.error("Exception At the time of getting Tier list, e: ", e);
    }
    return dataList;
  }

  /**
   * Returns without waiting; the result is read later through the same task[index] slot.
   */
  public void getTopologyList(String reqPath, FutureTask[] task, int index)
  {
    Callable callable = new RestClient(reqPath, (byte) 0, null);
    task[index] = new FutureTask(callable);
    ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
    executorPool.submit(task[index]);
  }

}
