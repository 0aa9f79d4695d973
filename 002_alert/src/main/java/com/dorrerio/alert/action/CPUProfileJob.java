/*
 * A Quartz job that takes a thread dump of the instance named by each event subject's tags and
 * records it in a per-test-run log. It first asks the NDC, through ActionUtils, for the instance's
 * agent details; when they are found, it sends a thread-dump request with ndi_send_msg_ex.
 * Otherwise it resolves tier, server and instance through the topology REST API and runs the
 * nsi_take_java_thread_dump script. In both paths the dump path printed by the command is parsed
 * for a timestamp and written as one pipe-separated row by appendInThreadDumpLogFile, which locks
 * on the class.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.scheduler.TimerInfo;
import com.dorrerio.topology.bean.Instance;
import com.dorrerio.topology.bean.Server;
import com.dorrerio.topology.bean.Tier;
import com.dorrerio.topology.bean.TopologyUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

import pac1.Bean.CmdExec;
import pac1.Bean.Config;
import pac1.Bean.ExecutionDateTime;

public class CPUProfileJob implements Job {
  private static final Logger log = LogManager.getLogger(CPUProfileJob.class);

  /**
   * Written once, as the first line, when threadDumpInfo.log is created.
   */
  public final String HEADER = "tierName|serverName|instanceName|pid|partition|startTime|endTime|timestamp|filePath|userName|userNote|agentType|machineType";

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    try {
      JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
      // The scheduler must store the TimerInfo under this class's simple name for this lookup to
      // find it.
      TimerInfo info = (TimerInfo)jobDataMap.get(CPUProfileJob.class.getSimpleName());
      ActionType action = info.getAction();
      List<ActiveEvent> events = info.getEvents();
      for (ActiveEvent event : events) {
        for (Metric metric : event.getMetrics()) {
          for (Subject subject : metric.getSubject()) {
            // The instance is read from the tag after Server, so a subject needs more than the
            // Tier and Server tags.
            if (subject.getTags().size() <= 2) {
              continue;
            }
            // Each subject gets its own try, so one failure does not stop the remaining subjects.
            try {
              fireCommandforProfiling(action, event.getId(), event.getRuleName(), event.getTr(), subject);
            } catch (Exception e) {
              log.error("Error CPU Profiling for subject: ", e);
            }
          }
        }
      }
    } catch (Exception e) {
      // Exceptions from a single subject are caught in the loop; this catch covers the rest of the
      // run.
      log.error("Error CPU Profiling job executor: ", e);
    }
  }

  private void fireCommandforProfiling(ActionType action, long eventId, String ruleName, int testRun, Subject subject) {
    CmdExec exec = new CmdExec();
    String strCmdName = "ndi_communicate_with_ndc";
    Vector vecCmdOutput = null;
    // Comm Action - Interact with NDC
    String tier = ActionUtils.getTagValue(subject.getTags(), "Tier");
    String server = ActionUtils.getTagValue(subject.getTags(), "Server");
    // getTagValue has already thrown if Tier or Server is missing, so only the tag after Server is
    // picked by index here.
    String instance = subject.getTags().get(ActionUtils.getTagIndex(subject.getTags(), "Server") + 1).getValue();

    String ndcIp = "127.0.0.1";
    String ndcPort = ActionUtils.getNDCPort();
    // PORT given as 'host:port' replaces the loopback address with host; a plain port keeps
    // 127.0.0.1.
    if (ndcPort.contains(":")) {
      String[] ndcIpPort = ndcPort.split(":");
      if (ndcIpPort.length > 1) {
        ndcIp = ndcIpPort[0];
        ndcPort = ndcIpPort[1];
      }
    }

    ActionUtils actionUtil = new ActionUtils();
    NDCResponseWithPids ndcPidInfoObj = actionUtil.getProcessIdUsingNDC(ndcIp, ndcPort, tier, server, instance);
    // The NDC path runs only when a pid was found and the reply's instance equals the subject's;
    // otherwise control goes to the topology lookup and the script.
    if (ndcPidInfoObj.getPid() > -1 && instance.equals(ndcPidInfoObj.getInstance())) {
      String filePath = "";
      strCmdName = "ndi_send_msg_ex";
      String commandToFire =  " " + ndcIp + " " + ndcPort + " " + "\"nd_meta_data_req:action=get_thread_dump;"
                              +  "Tier="+ ndcPidInfoObj.getTier() +";Server="+ ndcPidInfoObj.getServer() +";Instance=" + ndcPidInfoObj.getInstance() + ";CompressMode=0;"
                              +  "TestNum="+ ndcPidInfoObj.getTr() +";agentType="+ ndcPidInfoObj.getAgentType() + ";\n\"";
      log.debug("Final Command : {} {}",strCmdName,commandToFire);

      // This overload returns the output vector, or null when the command could not be run.
      vecCmdOutput = exec.getResultByCommand(strCmdName, commandToFire, 0 , "dorrerio", "root");
      if (vecCmdOutput == null){
        log.error("Fail: Command execution Error.");
      } else if(((vecCmdOutput.size() > 0 && vecCmdOutput.toString().toLowerCase().indexOf("timeout") != -1) || vecCmdOutput.toString().toLowerCase().indexOf("already exists") != -1) ||
              vecCmdOutput.toString().toLowerCase().indexOf("error") != -1 ||
              vecCmdOutput.toString().toLowerCase().indexOf("permission denied") != -1) {
        // Output that mentions timeout (checked only when non-empty), already exists, error or
        // permission denied is only logged; no row is recorded.
        log.info("vecCmdOutput.toString().toLowerCase().indexOf(  {}", vecCmdOutput.toString().toLowerCase());
      } else {

        String res = vecCmdOutput.toString();
        // The dump path is the text from the first '/' to the next ';'. Splitting on '/' leaves an
        // empty first element, and the rebuild drops empty and single-space pieces, so
        // '/a//b/c_td.x' becomes '/a/b/c_td.x'.
        String tempFilePath = res.substring(res.indexOf("/"), res.length()).split(";")[0];
        String[] arrRes = tempFilePath.toString().split("/");
        for (int i = 0; i < arrRes.length; i++) {
          if (arrRes[i].equals("") || arrRes[i].equals(" ")) {
            continue;
          } else {
            filePath = filePath + "/" + arrRes[i];
          }
        }
 
        String tempFileTS = arrRes[arrRes.length - 1];
        // The file name's part before '_td.' is parsed as yyyy_MM_dd_HH_mm_ss and reformatted as
        // MM/dd/yyyy HH:mm:ss.
        String fileTs = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(tempFileTS.substring(0, tempFileTS.indexOf("_td.")), "yyyy_MM_dd_HH_mm_ss", null),"MM/dd/yyyy HH:mm:ss",null );

        // Element 6 of the split path, counting the empty first element, is recorded as the
        // partition; pid is written as '0', and start and end times as 'NA'.
        appendInThreadDumpLogFile(testRun,tier,server,instance,"0",arrRes[6],"NA","NA",fileTs,filePath,"dorrerio",ndcPidInfoObj.getAgentType());
        log.info("Command execution completed successfully. strCmdName{}, RuleName: {}, Response Heap Dump: {}",commandToFire, ruleName, res);
      }
    }
    else {
      Process process = null;
      FutureTask task[] = new FutureTask[1];
      // Each topology request blocks until its result arrives, because the next request needs the
      // tier id and then the server id it returns.
      actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor","topology","getAttributes/Tiers"), task, 0);
      try
      {
        ArrayList<Tier> tiers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Tier(), task);
        // get(0) takes the first name match; an empty match throws IndexOutOfBoundsException,
        // which the catch below logs.
        Tier tierDto = tiers.stream().filter(t -> t.getTierName().equals(tier)).collect(Collectors.toList()).get(0);

        log.debug("tier dto is:------- {}",tierDto);

        if(tierDto == null)
        {
          log.error("Fail: tier information is coming null for CMON execution");
        }
        else
        {
          task = new FutureTask[1];
          actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor","topology","getAttributes/Tiers/"+tierDto.getTierId()+"/Servers"), task, 0);
          ArrayList<Server> servers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Server(true), task);
          Server serverDto = servers.stream().filter(s -> s.getServerDisplayName().equals(server)).collect(Collectors.toList()).get(0);

          log.debug("serverDto dto is:------- {}",serverDto);

          if(serverDto == null)
          {
            log.error("Fail: Server information is coming null for CMON execution");
          }
          else
          {
            task = new FutureTask[1];
            actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor","topology","getAttributes/Tiers/"+tierDto.getTierId()+"/Servers/" + serverDto.getServerId()+"/Instances"), task, 0);
            ArrayList<Instance> instances = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Instance(true), task);
            Instance instanceDto = instances.stream().filter(i -> i.getInstanceName().equals(instance)).collect(Collectors.toList()).get(0);

            log.debug("instanceDto dto is:------- {}",instanceDto);

            if(instanceDto == null)
            {
              log.error("Fail: Instance information is coming null for CMON execution");
            }
            else
            {
              // The arguments go to exec as an array with no shell, so a name with spaces still
              // reaches the script as one argument.
              List<String> commandToFire = new ArrayList<>();
              commandToFire.add(CommonUtility.getWorkPath() + "/bin/" + "nsi_take_java_thread_dump");
              commandToFire.add("-s");
              commandToFire.add(String.valueOf(serverDto.getServerName()));
              commandToFire.add("-i");
              commandToFire.add(String.valueOf(instanceDto.getInstanceName()));
              commandToFire.add("-t");
              commandToFire.add(String.valueOf(testRun));
              commandToFire.add("-T");
              commandToFire.add(String.valueOf(tierDto.getTierName()));
              commandToFire.add("-A");
              commandToFire.add(String.valueOf(instanceDto.getInstanceType()));

              // Node.js instances get '-p 100' instead of search patterns. Other instances use the
              // action's non-empty patterns when the action has any; otherwise the instance's
              // search pattern is split on commas and each trimmed piece is passed with -S, so 'a,
              // b' gives -S a -S b.
              if(TopologyUtils.getInstanceDisplayTypeByBitMask(instanceDto.getInstanceType()).equalsIgnoreCase("NODEJS"))
              {
                commandToFire.add("-p");
                commandToFire.add("100");
              }
              else
              {
                if (action.getPattern() != null && action.getPattern().size() != 0)
                {
                  for (String pattern : action.getPattern()) {
                    if (pattern != null && pattern.length() > 0)
                    {
                      commandToFire.add("-S");
                      commandToFire.add(pattern);
                    }
                  }
                }
                else
                {
                  if (instanceDto.getSearchPattern() != null && instanceDto.getSearchPattern().length() > 0)
                  {
                    String[] allSearchPatterns = instanceDto.getSearchPattern().split(",");
                    for (int i = 0; i < allSearchPatterns.length; i++) {
                      commandToFire.add("-S");
                      commandToFire.add(allSearchPatterns[i].trim());
                    }
                  }
                }
              }
              log.debug("Final Command : {}" ,String.join(" ", commandToFire));
              process = Runtime.getRuntime().exec(commandToFire.toArray(new String[0]));
              task = new FutureTask[1];
              Callable callable = new Worker(process);
              task[0] = new FutureTask(callable);

              ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
              executorPool.submit(task[0]);

              // get() blocks this job thread until the Worker returns the script's output.
              String outPut = task[0].get().toString();
              // Output containing 'error' in any case records nothing.
              if(!outPut.toLowerCase().contains("error"))
              {
                // The text from the first '/' is split on '/'; element 12's part before '_td.'
                // gives the timestamp, element 6 the partition, and the pieces joined back with
                // '/' give the recorded path.
                String[] fileNameArr = outPut.substring(outPut.indexOf("/")).split("/");
                String fileTs = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(fileNameArr[12].substring(0, fileNameArr[12].indexOf("_td.")), "yyyy_MM_dd_HH_mm_ss", null),"MM/dd/yyyy HH:mm:ss",null );
                appendInThreadDumpLogFile(testRun,tier,server,instance,"0",fileNameArr[6],"NA","NA",fileTs,String.join("/",(CharSequence[]) Arrays.copyOf(fileNameArr,fileNameArr.length)).trim(),"dorrerio",TopologyUtils.getInstanceDisplayTypeByBitMask(instanceDto.getInstanceType()));
              }
              log.debug("vecCmdOutput: {}",outPut);
            }
          }
        }
      }
      catch(Exception e)
      {
        log.error("Exception coming during taking thread through CMON: ", e);
      }
      finally{
        // The script process is destroyed whether or not the dump succeeded.
        if(process != null)
          process.destroy();
      }
    }
  }

  /**
   * Appends one row to logs/TR<trun>/td/threadDumpInfo.log under the work path, creating the
   * directory and file as needed. HEADER is written only when this call created the file. The
   * method lock covers only this object; the inner lock on the class serialises writers across all
   * CPUProfileJob instances.
   */
  public synchronized void appendInThreadDumpLogFile(int trun, String tierName, String serverName, String instanceName, String pid, String partition, String startTime, String endTime, String timestamp, String dumpPath, String loginUserName, String agentType){

    synchronized (CPUProfileJob.class) {
    String data = "";
    File logDirPath = null , dumpFilePath = null;
    FileWriter fw = null;
    boolean firstTime = false;

    try {
      String dirPath = Config.getWorkPath() + "/logs/TR" + trun + "/td";
      String FILENAME = dirPath + "/threadDumpInfo.log";

      logDirPath = new File(dirPath);

      if(!logDirPath.exists()) {
        if (logDirPath.mkdirs()) {
          log.debug("thread dump directories created successfully");
        }
      }

      // Twelve fields: the userNote slot is always '-', and no machineType value follows
      // agentType.
      data = tierName+ "|" + serverName + "|" + instanceName + "|" + pid + "|" + partition + "|" + startTime + "|" + endTime + "|" + timestamp + "|" + dumpPath + "|" + loginUserName + "|-|" + agentType + "\n";

      dumpFilePath = new File(FILENAME);
      if (!dumpFilePath.exists()) {
        dumpFilePath.createNewFile();
        firstTime = true;
      }

      // Opened in append mode, so existing rows are kept.
      fw = new FileWriter(dumpFilePath.getAbsoluteFile(), true);
      if (firstTime) {
        fw.write(HEADER);
        fw.write("\n");
      }

      fw.write(data);
      fw.flush();
    } catch (IOException e) {
      log.error("IOException-{}", e);
    } finally {
      try {

        if (fw != null) {
          fw.close();
        }

      } catch (IOException ex) {
        log.error("IOException-{}", ex);
      }
    }
    }

  }

}
