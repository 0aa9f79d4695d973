/*
 * A Quartz job that captures network packets for every subject of every metric of every active
 * event handed to it. For each subject it asks NDC for a process id. A positive pid means a
 * tcpdump command is built and run on the reported server through ServerUtils, after checks on the
 * destination directory and disk space. The capture is then copied to the local test-run directory
 * with nsu_server_admin and deleted remotely, unless the server is this machine and the path
 * already matches. Otherwise it resolves the tier and server through the topology API and runs the
 * local nsi_take_tcp_dump script. On success, both routes append a pipe-separated record to a
 * hidden log file under the test run's directory.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.scheduler.TimerInfo;
import com.dorrerio.topology.bean.Server;
import com.dorrerio.topology.bean.Tier;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import pac1.Bean.Config;
import pac1.Bean.ExecutionDateTime;
import pac1.Bean.ServerCMD;
import pac1.Bean.ServerUtils;

public class TCPDumpJob implements Job
{
  private final static Logger log = LogManager.getLogger(TCPDumpJob.class);

  /**
   * Makes one capture per subject, run one after another: an event with two metrics of three
   * subjects each gives six captures. Failures inside a single capture are caught in takeTCPDump,
   * so the loop goes on; a failure reading the job data ends the whole run here.
   */
  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    try
    {
      JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
      // The TimerInfo must be stored under the key "TCPDumpJob". A missing entry leaves info null,
      // and the resulting exception is logged below.
      TimerInfo info = (TimerInfo) jobDataMap.get(TCPDumpJob.class.getSimpleName());
      ActionType action = info.getAction();
      List<ActiveEvent> events = info.getEvents();
      for(ActiveEvent event : events)
      {
        for(Metric metric : event.getMetrics())
        {
          for(Subject subject : metric.getSubject())
          {
            takeTCPDump(action, event.getId(), event.getRuleName(), event.getTr(), subject);
          }
        }
      }
    } catch(Exception e)
    {
      log.error("Error TCP job executor: ", e);
    }
  }

   /**
    * Reads tier, server and optional instance from the subject tags, finds the process through
    * NDC, then picks the remote-server route or the topology route by the returned pid.
    */
   @SuppressWarnings("unchecked")
  private void takeTCPDump(ActionType action, long eventId, String ruleName, int testRun, Subject subject)
  {
    log.debug("Method Start for command");
    try
    {
      String tierName = ActionUtils.getTagValue(subject.getTags(), "Tier");
      String displayServerName = ActionUtils.getTagValue(subject.getTags(), "Server");
      String instance = null;
      String ndcIp = "127.0.0.1";
      NDCResponseWithPids ndcPidInfoObj = null;
      
      log.debug("tags: {}", subject.getTags());
      // A third tag is taken as the instance and read from the slot right after the Server tag.
      // For tags [Tier, Server, X] the Server index is 1, so X at index 2 becomes the instance.
      if(subject.getTags().size() > 2) // In case of instance
      {
         //there is only one tag possiable after the server tag that is instance
         instance = ((HierarchyInfo) subject.getTags().get(ActionUtils.getTagIndex(subject.getTags(), "Server") + 1)).getValue();
      }
      
      String ndcPort = ActionUtils.getNDCPort();
            
      // A value of the form ip:port is split so the NDC call gets both parts. A value without a
      // colon keeps the loopback ip and uses the whole value as the port.
      if(ndcPort.contains(":")){
        String ndcIpPort[] = ndcPort.split(":");
        if(ndcIpPort.length > 1){
            ndcIp = ndcIpPort[0];
            ndcPort = ndcIpPort[1];
              }
      }        
      ActionUtils actionUtil = new ActionUtils();
      // fetching process id from NDCEnabler
      ndcPidInfoObj = actionUtil.getProcessIdUsingNDC(ndcIp, ndcPort, tierName, displayServerName,instance);      
      
      log.debug("ndcPidInfoObj: {}", ndcPidInfoObj);
      
      String interfaceName = action.getTcpDump().getInterfaceName();
      int numPackets = action.getTcpDump().getPacketNum();
      int memorySize = action.getTcpDump().getFileSize();
      int maxDuration = action.getTcpDump().getDuration();
      int port = action.getTcpDump().getPort();
      // Remote directory the capture is written to before it is copied back; it is passed on as
      // saveFilePath.
      String aveFilePath = "/tmp";
      String serverName = "";
      String addAttributes = action.getTcpDump().getCommand();
      String msg = "";
      // A pid above zero means NDC found the process, and its serverIP becomes the host for every
      // remote command. Any other pid sends the capture through the topology and script route.
      if (ndcPidInfoObj.getPid() > 0)
      {    
        serverName = ndcPidInfoObj.getServerIP();  
        msg = getTCpDumpOnServer(displayServerName, interfaceName, numPackets, memorySize, maxDuration, port, testRun, tierName, serverName, aveFilePath, addAttributes, true);
        log.debug("Server Ip: {}", serverName);
      } else {
        msg = getTCPDumpOnCMON(actionUtil, tierName, action, testRun, displayServerName);
      }
      log.debug("optput: {}", msg);
    } catch(Exception e)
    {
      log.error("Command execution failed for command: {}, \\nRule Name: {}", ruleName, e);
    }
  }
   
   /**
    * Makes two topology calls: the list of tiers, then the servers of the matched tier. Each call
    * fills a one-slot FutureTask array, which readJsonArrayObjectAndMapToSpecifiedClass then
    * reads. Names are matched exactly and the first match is used. With no match, get(0) throws,
    * the exception is logged and null is returned.
    */
   private String getTCPDumpOnCMON(ActionUtils actionUtil, String tierName, ActionType action, int testRun, String displayServerName) {
    Process process = null;
    FutureTask task[] = new FutureTask[1];
    actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor", "topology", "getAttributes/Tiers"), task, 0);
    
    try {
      ArrayList<Tier> tiers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Tier(), task);
      Tier tierDto = tiers.stream().filter(t -> t.getTierName().equals(tierName)).collect(Collectors.toList()).get(0);
      log.debug("tier dto is:------- {}", tierDto);
    
      if (tierDto == null) {
        log.error("Fail: tier information is coming null for CMON execution");
        return null;
      }
      
      task = new FutureTask[1];
      actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor", "topology", "getAttributes/Tiers/"+tierDto.getTierId()+"/Servers"), task, 0);
      
      ArrayList<Server> servers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Server(true), task);
      Server serverDto = servers.stream().filter(s -> s.getServerDisplayName().equals(displayServerName)).collect(Collectors.toList()).get(0);
      log.debug("serverDto dto is:------- {}", serverDto);
      
      // Builds tcpdump arguments as one quoted, pipe-separated token. For example, eth0, 100
      // packets, size 10, port 8080 and extra "-n -v" give '-i|eth0|-c|100|-C|10|port|8080|-n|-v'.
      StringBuilder tcpCmd = new StringBuilder().append("'-i|").append(action.getTcpDump().getInterfaceName()).
              append("|-c|").append(action.getTcpDump().getPacketNum()).
              append("|-C|").append(action.getTcpDump().getFileSize()).
              append("|port|").append(action.getTcpDump().getPort());

      if(action.getTcpDump().getCommand() !=null)
        tcpCmd.append(replaceStr(action.getTcpDump().getCommand()," ","|"));
      
      tcpCmd.append("'");
      // Runtime.exec(String) splits the command on whitespace without honouring quotes, so the
      // pipes are what keep the tcpdump arguments in one argument. The quote characters reach the
      // script as part of it.
      StringBuilder commandToFire = new StringBuilder().append(CommonUtility.getWorkPath()).append("/bin/").append("nsi_take_tcp_dump")
                                      .append( " -t "). append(testRun).append(" -T ").append(tierDto.getTierName())
                                      .append(" -s ").append(serverDto.getServerName()).append(" -i ")
                                      .append(action.getTcpDump().getInterfaceName()).append(" -C ").append(tcpCmd.toString())
                                      .append(" -w ").append(action.getTcpDump().getDuration());
      
      log.debug("Final Command : {}", commandToFire.toString());
      long startTimeTcp = System.currentTimeMillis();
      process = Runtime.getRuntime().exec(commandToFire.toString());
      
      //Now taking outPut of process using Callable
      //creating thread for executing process simulataniously
      task = new FutureTask[1];
      // Worker consumes the process output on a pooled thread; get() blocks this job until it
      // completes and returns that output.
      Callable callable = new Worker(process);
      task[0] = new FutureTask(callable);
      ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
      executorPool.submit(task[0]);
      String outPut= task[0].get().toString();
      // Output without "error" in any case counts as success. The text from the first "/" is taken
      // as the saved path: the last segment is the file name and the rest is the directory. For
      // "saved /a/b/x.pcap" this gives "x.pcap" and "/a/b". Output with no "/" makes substring
      // throw, and null is returned.
      if(!outPut.toLowerCase().contains("error")){
        String partition = actionUtil.getCurrentPartitionNameByTestRunNumber(testRun);
        String dateTime =  ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss", TimeZone.getDefault());
      String split[] = outPut.substring(outPut.indexOf("/")).split("/");
      makeEntryInLogFile(split[split.length - 1].trim(), String.join("/", (CharSequence[]) Arrays.copyOf(split, split.length - 1)).trim(), testRun, tierName, displayServerName, dateTime.split(" ")[0], 
              dateTime.split(" ")[1], Math.round((System.currentTimeMillis() - startTimeTcp) / 1000.0) + "",action.getTcpDump().getPacketNum(), action.getTcpDump().getDuration(), 
      action.getTcpDump().getFileSize(), action.getTcpDump().getCommand(),partition, dateTime);
    }
    return outPut;
      
    } catch(Exception e) {
      log.error("Exception coming during taking thread through CMON: ", e);
      return null;
    } finally {
      // The script process is destroyed only after its output has been read or an exception has
      // occurred.
      if(process != null)
        process.destroy();
    }
    
  }
   /**
    * Splits originalStr on toReplaceStr (a regex, since String.split is used), drops blank pieces
    * and prefixes each remaining piece with replaceWithStr. For example, "a  b" with " " and "|"
    * gives "|a|b". Empty input gives "".
    */
   private String replaceStr(String originalStr, String toReplaceStr, String replaceWithStr)
  {
    String retStr = "";
    String[] arrStr = originalStr.split(toReplaceStr);
    for(int i=0; i < arrStr.length; i++)
    {
      String str = arrStr[i].trim();
      
      if(!str.equals(""))
        retStr = retStr + replaceWithStr +str;
    }
    
    return retStr;
  }
  
  /**
   * Builds the command, then checks the directory, checks the disk, captures, copies, logs and
   * deletes, in that order. Each check returns early with a message starting "Error", built from
   * HTML line breaks and the server's .info output. Exceptions give the generic error message at
   * the end.
   */
  public String getTCpDumpOnServer(String displayServerName, String interfaceName, int numPackets, int memorySize, int maxDuration, int port,
          int testRun, String tierName, String serverName, String saveFilePath, String addAttributes, boolean callFromAlert)
  {
    try 
    {
      log.info("getTCpDumpOnServer Method called, interfaceName = {}, numPackets = {}, memorySize = {}, maxDuration = {}, port= {}, testRun = {}, tierName = {}, serverName = {}, saveFilePath = {}, addAttributes = {} , displayServerName = {}", interfaceName, numPackets, memorySize, maxDuration, port, testRun, tierName, serverName, saveFilePath, addAttributes, displayServerName);
      // The file name is "tcpdump_", a 14-digit local timestamp, "_", the interface name and
      // ".pcap", so captures taken on different seconds do not collide.
      String tcpFileName = "tcpdump_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "yyyyMMddHHmmss", TimeZone.getDefault()) + "_"+ interfaceName + ".pcap";
            
      String filePath = saveFilePath + "/" + tcpFileName;
      String tcpCommand = "";
      // A packet count takes precedence as the stop condition. Otherwise -G with -W 1 ends the
      // capture after one rotation of maxDuration seconds, or after 100 seconds when neither is
      // set. For example, 0 packets and 60 seconds give "tcpdump -i eth0 -w /tmp/f.pcap -G 60 -W
      // 1". Size, port and any extra attributes other than empty or "undefined" are then appended.
      if(numPackets > 0)
        tcpCommand = "tcpdump -i " + interfaceName + " -w " + filePath + " -c " + numPackets;
      else if(maxDuration > 0)
      {
        tcpCommand = "tcpdump -i " + interfaceName + " -w " + filePath + " -G " + maxDuration + " -W 1";
      }
      else
        tcpCommand = "tcpdump -i " + interfaceName + " -w " + filePath + " -G " + 100 + " -W 1";
      if(memorySize > 0)
        tcpCommand = tcpCommand + " -C " + memorySize;
      if(port > 0)
        tcpCommand = tcpCommand + " port " + port;
      if(addAttributes != null && !addAttributes.equals("") && !addAttributes.equals("undefined"))
        tcpCommand = tcpCommand + " " + addAttributes;
      long startTimeTcp = System.currentTimeMillis();
      
      StringBuffer errMsg = new StringBuffer();

      //Creating nsi_server_admin command to check whether file exist at the server location or not .
      
      if(!validateDestinationPath(saveFilePath, serverName, errMsg))
      {
        StringBuilder outputTcp = new StringBuilder();
        if(errMsg.toString().equals(""))
          outputTcp.append("Error: Destination directory " + saveFilePath + " does not exist on server " + displayServerName);  
        else
        {
          outputTcp.append("Error: In getting the destination directory for the server " + displayServerName + " and getting error message as \n" + errMsg.toString() + " <br>");
          File fileTcp = new File("/tmp/server" + serverName + ".info");
          BufferedReader readerTCp = new BufferedReader(new InputStreamReader(new FileInputStream(fileTcp)));
          String lineTcp = "";
          while ((lineTcp = readerTCp.readLine()) != null)
          {
            outputTcp.append(lineTcp + "<br>");
          }
          readerTCp.close();
        }
        return outputTcp.toString();
      }
      
      // Cleared so the disk check's message is not appended to anything left from the directory
      // check.
      errMsg.setLength(0);
      
      if(!validateDiscSizeServer(serverName, errMsg, saveFilePath))
      {
        StringBuilder outputTcp = new StringBuilder();
        if(errMsg.toString().equals(""))
          outputTcp.append("Error: Not sufficient disc space is present at the server " + displayServerName);  
        else
        {
          outputTcp.append("Error: In getting the disc space for the server " + displayServerName + " and getting error message as \n" + errMsg.toString() + " <br>");
          File fileTcp = new File("/tmp/server" + serverName + ".info");
          BufferedReader readerTCp = new BufferedReader(new InputStreamReader(new FileInputStream(fileTcp)));
          String lineTcp = "";
          while ((lineTcp = readerTCp.readLine()) != null)
          {
            outputTcp.append(lineTcp + "<br>");
          }
          readerTCp.close();
        }
        return outputTcp.toString();
      }
      
      String partition = new ActionUtils().getCurrentPartitionNameByTestRunNumber(testRun);
      // Local destination for the copied capture, per test run, partition, tier and server. The
      // doubled slash is tolerated by the file system.
      String tcpDumpSaveFilePath = Config.getWorkPath() + "/webapps/logs/TR" + testRun + "/" + partition + "//server_logs/tcp_dumps/" + tierName + "/" + displayServerName;
          
      // Decides whether the copy and the remote delete are skipped.
      boolean isSameMachineSamePath = isSameMachineWithTmpDestinationPath(serverName, saveFilePath, testRun, tierName, tcpDumpSaveFilePath);
      
      StringBuffer errMStringBuffer = new StringBuffer();
      Vector<String> ipList = new Vector<>();
      ipList.add(serverName);
      Vector<StringBuffer> err = new Vector<StringBuffer>();
      err.add(errMStringBuffer);
      int durationTcp = 0;
      // The remote timeout is the capture duration plus 30 seconds, in milliseconds: 60 gives
      // 90000. Without a duration, 0 is passed.
      if(maxDuration > 0)
        durationTcp = (maxDuration + 30) * 1000;
      // The capture runs remotely from the home directory given here, and its failure details are
      // read from the .info file in that same directory.
      ServerCMD serverCMD = new ServerCMD("/home/dorrerio", tcpCommand, durationTcp, 0);
      if(!ServerUtils.getInstance().runNsuServerCommand(ipList, err, serverCMD))
      {
        StringBuilder outputTcp = new StringBuilder();
        outputTcp.append("Error in running tcp command and error message is :: " + errMStringBuffer.toString() + "<br>");
        File fileTcp = new File("/home/dorrerio/server" + serverName + ".info");
        BufferedReader readerTCp = new BufferedReader(new InputStreamReader(new FileInputStream(fileTcp)));
        String lineTcp = "";
        while ((lineTcp = readerTCp.readLine()) != null)
        {
          outputTcp.append(lineTcp + "<br>");
        }
        readerTCp.close();
        return outputTcp.toString();
      }
      
      
      
      log.info("Time to take dump on server  = {}ms, isSameMachineSamePath = {}", (System.currentTimeMillis() - startTimeTcp), isSameMachineSamePath);
      long startTime = System.currentTimeMillis();
      
      // The exit code stays -1 unless the copy step runs and sets it from the process; only 0
      // passes the check below.
      int exitNsuServerAdmin = -1;
      String output = "";
      if(!isSameMachineSamePath)
      {
        File file = new File(tcpDumpSaveFilePath);
        if (!file.exists())
          file.mkdirs();
        
        //Running ProcessBuilder to copy the file from server to the local machine
        ProcessBuilder processBuilder = new ProcessBuilder("nsu_server_admin", "-i", "-s", serverName, "-G", filePath, "-f", tcpDumpSaveFilePath);
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));        
        String line = "";
        while ((line = reader.readLine()) != null)
          output = output + line + "<br>";
        reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        line = "";
        while ((line = reader.readLine()) != null)
          output = output + line + "<br>";
        process.waitFor();
        exitNsuServerAdmin = process.exitValue();
      }
      
      log.info("Time to download the file to the local machine  = {}ms , exitNsuServerAdmin = {}", (System.currentTimeMillis() - startTime), exitNsuServerAdmin);
      startTime = System.currentTimeMillis();
      // The error message includes the copy output and the command result read from the server's
      // .info file.
      if(exitNsuServerAdmin != 0)
      {
        StringBuilder outputTcp = new StringBuilder();
        outputTcp.append("Error in copying file from server " + displayServerName + " and error message is :: " + output + "<br>");
        File fileTcp = new File("/home/dorrerio/server" + serverName + ".info");
        outputTcp.append("Command result ::<br>");
        BufferedReader readerTCp = new BufferedReader(new InputStreamReader(new FileInputStream(fileTcp)));
        String lineTcp = "";
        while ((lineTcp = readerTCp.readLine()) != null)
        {
          outputTcp.append(lineTcp + "<br>");
        }
        readerTCp.close();
        return outputTcp.toString();
      }
      
      // The formatted time is split at its space into the date and time columns; the full string
      // is logged as the last column.
      String dateTime =  ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss", TimeZone.getDefault());

      makeEntryInLogFile(tcpFileName, tcpDumpSaveFilePath, testRun, tierName, displayServerName, dateTime.split(" ")[0], 
                  dateTime.split(" ")[1], Math.round((System.currentTimeMillis() - startTimeTcp) / 1000.0) + "", numPackets, maxDuration, memorySize, tcpCommand, 
                  partition, dateTime);
      // The remote file is deleted only after it has been copied and logged.
      if(!isSameMachineSamePath)
      {
        //Deleting the file from the server
        deletingFileFromServer(serverName, filePath);
        log.info("Time to deleting the file from the server /tmp directory  = {}ms", (System.currentTimeMillis() - startTime));
      }
      // Elapsed time is rounded to whole seconds, counted from just before the checks: 12400 ms
      // gives 12.
      return " TCP Dump ( " + tcpFileName + " ) has been successfully saved at " + tcpDumpSaveFilePath + " and the time taken is " + Math.round((System.currentTimeMillis() - startTimeTcp)/1000.0) + " sec(s)";
    } 
    catch (Exception e)
    {
      log.error("Exception - ", e);
    }
    return "Error Not able to take TCP Dump";
  }

  /**
   * Runs "ls -d" on the path remotely with a 30-second timeout. The first non-blank line of
   * /tmp/server<name>.info is read only for the log. The result is true whenever the remote
   * command reports success, and false on command failure or exception.
   */
  private boolean validateDestinationPath(String saveFilePath, String serverName, StringBuffer errMsg)
  {
    try
    {
      log.info("Method called for the path = {}", saveFilePath);
      Vector<String> ipList = new Vector<>();
      ipList.add(serverName);
      Vector<StringBuffer> err = new Vector<StringBuffer>();
      err.add(errMsg);
      int durationTcp = 30000;
      
      log.debug("saveFilePath: {}, durationTcp: {}", saveFilePath, durationTcp);
      ServerCMD serverCMD = new ServerCMD("/tmp", "ls -d " + saveFilePath, durationTcp, 0);
      if(!ServerUtils.getInstance().runNsuServerCommand(ipList, err, serverCMD))
      {
        return false;
      }
      File file = new File("/tmp/server" + serverName + ".info");
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String line = "";
      while ((line = reader.readLine()) != null)
      {
        if(!line.trim().equals(""))
          break;
      }
      reader.close();
      log.info("ls -d {} command gives the output as {}", saveFilePath, line);
      return true;
    }
    catch(Exception e)
    {
      log.error("message-{} Exception-{}", e.getMessage(), e);
    }
    return false;
  }

  /**
   * Runs "df -m" remotely and skips the header line. Each later line is split on spaces with
   * blanks dropped. A line of more than five fields uses field 3, the available megabytes; a line
   * of exactly five fields uses field 2, as when df puts a long filesystem name on its own line.
   * For "/dev/sda1 50000 20000 30000 40% /" this reads 30000, which passes. The last data line
   * wins, and the starting value of 201 passes when no data line parses. Non-numeric fields throw
   * and give false.
   */
  private boolean validateDiscSizeServer(String serverName, StringBuffer errMsg, String saveFilePAth)
  {
    try
    {
      log.info("Method called to check the disc size of {} directory of the server {} for memory limit 100", saveFilePAth, serverName);
      Vector<String> ipList = new Vector<>();
      ipList.add(serverName);
      Vector<StringBuffer> err = new Vector<StringBuffer>();
      err.add(errMsg);
      int durationTcp = 30000;
      ServerCMD serverCMD = new ServerCMD("/tmp", "df -m " + saveFilePAth, durationTcp, 0);
      
      if(!ServerUtils.getInstance().runNsuServerCommand(ipList, err, serverCMD))
      {
        return false;
      }
      
      File file = new File("/tmp/server" + serverName + ".info");
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String line = "";
      int counter = 1, memInBytes = 201;
      while ((line = reader.readLine()) != null)
      {
        if(counter > 1)
        {
          String[] arrLine = line.split(" ");
          ArrayList<String> arrList = new ArrayList<>();
          for(int i=0; i < arrLine.length; i++)
          {
            String str = arrLine[i].trim();
            if(!str.equals(""))
              arrList.add(str);
          }
          if(arrList.size() > 5)
            memInBytes = Integer.parseInt(arrList.get(3).trim());
          else if(arrList.size() > 4)
            memInBytes = Integer.parseInt(arrList.get(2).trim());
        }
        counter++;
      }
      reader.close();
      log.info("memInBytes =  {}", memInBytes);
      
      return (memInBytes > 200);
    }
    catch(Exception e)
    {
      log.error("Exception - {}", e);
    }
    return false;
  }

  /**
   * Resolves serverName and takes the text after "/" in the InetAddress string, which is the
   * address. It compares that with every address of every local interface, and also requires
   * saveFilePath to equal the local destination, optionally with one or two trailing slashes.
   * Unknown hosts and other exceptions give false.
   */
  private boolean isSameMachineWithTmpDestinationPath(String serverName, String saveFilePath, int testRun, String tierName, String tcpDumpSaveFilePath)
  {
    try
    {
      log.info("Method called for the server {} and destination path is {}", serverName, saveFilePath);
      
      InetAddress.getLocalHost();
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while (interfaces.hasMoreElements())
      {
        NetworkInterface networkInterface = interfaces.nextElement();
        Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
        while (addresses.hasMoreElements())
        {
          InetAddress addr = addresses.nextElement();
          if((InetAddress.getByName(serverName).toString().split("/")[1].equals(addr.getHostAddress())) 
                  && (saveFilePath.equals(tcpDumpSaveFilePath) 
                  || saveFilePath.equals(tcpDumpSaveFilePath + "/")
                  || saveFilePath.equals(tcpDumpSaveFilePath + "//")))
            return true;
        }
      }
    }
    catch(Exception e)
    {
      log.error("Exception - {}", e);
    }
    return false;
  }

  /**
   * Appends one line of 13 pipe-separated fields to the hidden .tcpDump.log file for the test run.
   * That directory has no partition segment, unlike the capture directory. The size field is the
   * local file's length divided by 1024 with integer division; it is 0 when the file is absent,
   * since File.length returns 0 then. The packet count is followed by a space.
   */
  private void makeEntryInLogFile(String tcpFileName, String tcpSaveFilePath, int testRun, String tierName, String serverName, 
      String date, String time, String duration, int numPackets, int maxDuration, int memorySize, String tcpCommand,
              String partition, String dateTime)
  {
    try
    {
      String tcpDumpLogFilePath = Config.getWorkPath() + "/webapps/logs/TR" + testRun + "/server_logs/tcp_dumps";
      File logFilePath = new File(tcpDumpLogFilePath);
      if (!logFilePath.exists())
        logFilePath.mkdirs();

      File file = new File(logFilePath + "/." + "tcpDump" + ".log");
      String content = tierName + "|" + serverName + "|" + tcpFileName + "|" + date + "|" + time + "|" + 
                     ((new File(tcpSaveFilePath + "/" + tcpFileName)).length()/1024) + "|" + duration + "|" + 
                     numPackets + " |" + maxDuration + "|" + memorySize + "|" + tcpCommand + "|" + partition + "|" + dateTime; 
      if (!file.exists())
      {
        file.createNewFile();
      }
      // The file is opened in append mode so earlier records stay. Each record ends with the
      // platform line separator.
      FileOutputStream fileOutputStream = new FileOutputStream(file, true);
      fileOutputStream.write(content.getBytes());
      fileOutputStream.write(System.getProperty("line.separator").getBytes());
      fileOutputStream.close();
    }
    catch(Exception e)
    {
      log.error("Exception - {}", e);
    }
  }

  /**
   * Starts nsu_server_admin to run "rm -f" on the server without waiting for it or reading its
   * output. Only a failure to start the process is logged.
   */
  private void deletingFileFromServer(String serverName, String filePath)
  {
    try
    {
      log.info("Method called for the server {}, filePath = {}", serverName, filePath);
      ProcessBuilder processBuilder = new ProcessBuilder("nsu_server_admin", "-i", "-s", serverName, "-c", "rm -f " + filePath);
      processBuilder.start();
    }
    catch(Exception e)
    {
      log.error("Exception - {}", e);
    }
  }
}
