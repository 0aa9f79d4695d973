/*
 * Quartz job that starts a JFR recording on each instance named by the events in a TimerInfo read
 * from the job data map. For each event, metric and subject with more than two tags, takeJFRDump
 * reads tier, server and instance from the tags and builds a JFRRequest. takeJFR then posts it
 * through CommonUtility to the diagnosticTools jfr start endpoint and waits on the returned
 * FutureTask. A failure while building or sending one subject's request is logged and skips only
 * that subject. appendInJFRLogFile lies outside that path and appends a pipe-separated record to a
 * per-test-run log file.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.JFRRequest;
import com.dorrerio.alert.action.dto.JFRResponse;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.scheduler.TimerInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import pac1.Bean.Config;
import pac1.Bean.ExecutionDateTime;

public class JFRJobs implements Job {
  private static final Logger log = LogManager.getLogger(JFRJobs.class);
  /**
   * Written once as the first line of a newly created log file; its eleven columns follow the
   * order in which appendInJFRLogFile joins its arguments.
   */
  public final String JFR_HEADER = "tierName|serverName|instanceName|pid|partition|timestamp|filePath|userName|mode|isFrom|location";

  public void execute(JobExecutionContext context) throws JobExecutionException {
    try {
      JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
      // The TimerInfo must be stored under the key "JFRJobs"; if it is missing, info is null and
      // the resulting exception is only logged, so the whole run is skipped.
      TimerInfo info = (TimerInfo) jobDataMap.get(JFRJobs.class.getSimpleName());
      ActionType action = info.getAction();
      List<ActiveEvent> events = info.getEvents();
      for (ActiveEvent event : events) {
        for (Metric metric : event.getMetrics()) {
          for (Subject subject : metric.getSubject()) {
            // Subjects need more than two tags, since tier, server and the tag after server are
            // all read from them.
            if (subject.getTags().size() > 2) {
              takeJFRDump(action, event.getId(), event.getRuleName(), event.getTr(), subject);
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("Error JER job executor: ", e);
    }
  }

  private void takeJFRDump(ActionType action, long eventId, String ruleName, int testRun, Subject subject) {
    log.debug("action : {} ", action);
    try {
    String tier = ActionUtils.getTagValue(subject.getTags(), "Tier");
    String server = ActionUtils.getTagValue(subject.getTags(), "Server");
    // The instance name is assumed to be the tag right after "Server". A failure here is caught
    // below, so only this subject is skipped.
    String instance = subject.getTags().get(ActionUtils.getTagIndex(subject.getTags(), "Server") + 1).getValue();
    // Loopback is the default host; if getNDCPort returns "host:9001", the host part becomes ndcIp
    // and "9001" becomes ndcPort, while a bare port keeps the loopback host.
    String ndcIp = "127.0.0.1";
    String ndcPort = ActionUtils.getNDCPort();
    if (ndcPort.contains(":")) {
      String ndcIpPort[] = ndcPort.split(":");
      if (ndcIpPort.length > 1) {
        ndcIp = ndcIpPort[0];
        ndcPort = ndcIpPort[1];
      }
    }
    // Wall-clock time in day_month_year_hour_minute_second form makes the file names of dumps
    // taken in different seconds differ.
    String dumpFileDate = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "dd_MMM_yyyy_HH_mm_ss",
        null);
      JFRRequest jfrReq = new JFRRequest();
      jfrReq.setTr(testRun + "");
      jfrReq.setAppAgentEnabled(true);
      // Duration is always sent in seconds: prefix "h" multiplies sTime by 3600 and "m" by 60, so
      // sTime 2 with "h" gives "7200s", and any other prefix treats sTime as seconds already.
      if(action.getJfr().getsTimePrefix().equals("h")) {
        jfrReq.setDuration(TimeUnit.HOURS.toSeconds(action.getJfr().getsTime()) + "s");
      } else if(action.getJfr().getsTimePrefix().equals("m")) {
        jfrReq.setDuration(TimeUnit.MINUTES.toSeconds(action.getJfr().getsTime()) + "s");  
      } else {
        jfrReq.setDuration(action.getJfr().getsTime() + "s");
      }
      // The configured path is joined with no separator, so it needs its own trailing slash; the
      // file name is tier_server_instance_date.jfr.
      jfrReq.setFilePath(action.getJfr().getPath() + tier + "_" + server + "_" + instance + "_" + dumpFileDate + ".jfr");
      jfrReq.setInstance(instance);
      jfrReq.setIsCompressed(1);
      jfrReq.setMasterTR(testRun + "");
      jfrReq.setServerN(server);
      jfrReq.setTier(tier);
      jfrReq.setUser("appuser");
      jfrReq.setFileName(tier + "_" + server + "_" + instance + "_" + dumpFileDate + ".jfr");
      log.debug("jfrReq : {} ", jfrReq);
      takeJFR(jfrReq);
    } catch (Exception e) {
      log.error("Exception : ", e);
    }
  }

  private void takeJFR(JFRRequest jFRRequest) {

    // One-slot array that createThreadForAnyRequest fills at index 0 with the future carrying the
    // response.
    FutureTask task[] = new FutureTask[1];
    new CommonUtility().createThreadForAnyRequest(jFRRequest, new CommonUtility().createApiLinkToConnectNDE("diagnosticTools", "jfr", "start"), task, 0);
    JFRResponse jfrRes = new JFRResponse();
    try {
      // get() blocks with no timeout until the request thread finishes; the reply text is mapped
      // into a JFRResponse that is only logged.
      jfrRes = new CommonUtility().mapJSONToObject(jfrRes, task[0].get().toString());
      log.debug("jfrRes : {} ", jfrRes);
    } catch (InterruptedException | ExecutionException e) {
      log.error("Exception comes during report generation: ", e);
    }

  }

  /***
   * Write log for JFR file
   * 
   * @param trun -
   *        testRun for which the file will be written
   * @param tierName -
   *        Name of the tier
   * @param serverName -
   *        Name of the Server
   * @param instanceName -
   *        Name of instance
   * @param pid -
   *        Process ID
   * @param partition -
   *        Partition number for which file is saved
   * @param timestamp -
   *        TimeStamp for file created
   * @param dumpPath -
   *        Dump File Path for which file is saved
   * @param loginUserName
   * @param compressMode
   * @param isFrom
   * @param location
   */
  public synchronized void appendInJFRLogFile(int trun, String tierName, String serverName, String instanceName, String pid, String partition, String timestamp, String dumpPath,
      String loginUserName, String compressMode, String isFrom, String location) {
    String data = "";
    File logDirPath = null;
    File dumpFilePath = null;
    FileWriter fw = null;
    boolean firstTime = false;
    try {
      // Synchronized on this instance, so concurrent calls on the same object do not interleave
      // lines; records go under the work path in logs/TR<trun>/jfr.
      String dirPath = Config.getWorkPath() + "/logs/TR" + trun + "/jfr";
      String FILENAME = dirPath + "/" + "jfrDumpInfo" + ".log";

      logDirPath = new File(dirPath);
      if (!logDirPath.exists())
        if (logDirPath.mkdirs())
          log.debug("jfr directories created successfully");

      data = tierName + "|" + serverName + "|" + instanceName + "|" + pid + "|" + partition + "|" + timestamp + "|" + dumpPath + "|" + loginUserName + "|" + compressMode + "|" + isFrom + "|"
          + location + "\n";

      dumpFilePath = new File(FILENAME);

      // The header is written only when this call created the file, so later calls just append
      // records.
      if (!dumpFilePath.exists()) {
        dumpFilePath.createNewFile();
        firstTime = true;
      }
      // Append mode keeps earlier records instead of truncating the file.
      fw = new FileWriter(dumpFilePath.getAbsoluteFile(), true);

      if (firstTime) {
        fw.write(JFR_HEADER);
        fw.write("\n");
      }

      fw.write(data);

      fw.flush();

    } catch (IOException e) {
      // IO failures are logged and not rethrown, so callers cannot tell that the record was lost.
      log.error("IOException-{}", e);
    } finally {
      try {
        if (fw != null) {
          fw.close();
        }
      } catch (IOException e) {
        log.error("IOException-{}", e);
      }
    }

  }

}
