/*
 * Takes a Java thread dump for each tagged subject of the events handed to a scheduled job, then
 * appends a record of the resulting dump file to a per-test-run log. execute reads the events and
 * action from the job data, and fireCommandToTakeThreadDump first asks the collector for the
 * instance's process id. When that matches, it sends a get_thread_dump request through an external
 * command. Otherwise it looks up the tier, server and instance through the topology REST API and
 * runs a local dump script in a child process whose output Worker reads. Both paths parse the dump
 * path out of the command output and call appendInThreadDumpLogFile, which serialises writes with
 * CPUProfileJob.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.scheduler.TimerInfo;
import com.dorrerio.topology.bean.Instance;
import com.dorrerio.topology.bean.Server;
import com.dorrerio.topology.bean.Tier;
import com.dorrerio.topology.bean.TopologyUtils;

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
import org.springframework.stereotype.Component;

import pac1.Bean.CmdExec;
import pac1.Bean.Config;
import pac1.Bean.ExecutionDateTime;

@Component
public class ThreadDumpJob implements Job {
	private static final 	Logger 		 log 	  = LogManager.getLogger(ThreadDumpJob.class);
	/**
	 * Column line written at the top of a log file that this class creates. The record lines
	 * written below carry twelve fields, with no value for machineType.
	 */
	public final String HEADER = "tierName|serverName|instanceName|pid|partition|startTime|endTime|timestamp|filePath|userName|userNote|agentType|machineType";
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
	    try {
			JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
			// The TimerInfo is stored in the job data under this class's simple name, so whoever
			// schedules the job must use the same key.
			TimerInfo info = (TimerInfo) jobDataMap.get(ThreadDumpJob.class.getSimpleName());
			ActionType action = info.getAction();
			List<ActiveEvent> events = info.getEvents();
			for (ActiveEvent event : events) {
				for (Metric metric : event.getMetrics()) {
					for (Subject subject : metric.getSubject()) {
						// Only subjects with more than two tags are handled, since the code below
						// reads the Tier tag, the Server tag and the tag that follows it.
						if (subject.getTags().size() > 2) {
							// Each subject has its own handler, so a failure for one does not stop
							// the dumps for the rest.
							try {
								fireCommandToTakeThreadDump(action, event.getRuleName(), event.getTr(), subject);
							} catch (Exception e) {
								log.error("Error thread dump for subject: ", e);
							}
						}
					}
				}
			}
	    }catch (Exception e) {
	    	log.error("Error thraed job executor: ",e );
	    }
	}

	private void fireCommandToTakeThreadDump(ActionType action, String ruleName, int testRun, Subject subject) {
	  CmdExec exec = new CmdExec();
	  String strCmdName = "ndi_communicate_with_ndc";
	  Vector<String> vecCmdOutput = null;
	  String tier = ActionUtils.getTagValue(subject.getTags(), "Tier");
	  String server = ActionUtils.getTagValue(subject.getTags(), "Server");
	  // the instance tag directly follows the server tag
	  String instance = ((HierarchyInfo) subject.getTags().get(ActionUtils.getTagIndex(subject.getTags(), "Server") + 1)).getValue();
	  // The collector address defaults to loopback. When the configured port has the form
	  // host:port, e.g. "name:7892", it is split into ip "name" and port "7892". A value such as
	  // "name:" splits into one part, which leaves the ip at loopback and the port string
	  // unchanged.
	  String ndcIp = "127.0.0.1", ndcPort = ActionUtils.getNDCPort();
	  if (ndcPort.contains(":")){
	    String ndcIpPort[] = ndcPort.split(":");
	    if(ndcIpPort.length > 1){
	      ndcIp   = ndcIpPort[0];
	      ndcPort = ndcIpPort[1];
	    }
	  }
	  ActionUtils actionUtil = new ActionUtils();
	  NDCResponseWithPids ndcPidInfoObj = actionUtil.getProcessIdUsingNDC(ndcIp, ndcPort, tier, server, instance);
	  // The collector path is taken only when it reports a process id of zero or more for exactly
	  // the requested instance; any other answer falls through to the topology lookup.
	  if (ndcPidInfoObj.getPid() > -1 && instance.equals(ndcPidInfoObj.getInstance())){
	    StringBuilder commandToFire = new StringBuilder();
	    // The request names the tier, server, instance, test number and agent type as the
	    // collector reported them, with compression off. It is wrapped in quotes so it forms one
	    // argument after the ip and port.
	    commandToFire.append(" ").append(ndcIp).append(" ").append(ndcPort).
	    append(" \"nd_meta_data_req:action=get_thread_dump;").append("Tier=").
	    append(ndcPidInfoObj.getTier()).append(";Server=").append(ndcPidInfoObj.getServer()).
	    append(";Instance=").append(ndcPidInfoObj.getInstance()).append(";CompressMode=0").
	    append(";TestNum=").append(ndcPidInfoObj.getTr()).append(";agentType=").append(ndcPidInfoObj.getAgentType()).append(";\n\"");
	    String filePath = "";
	    strCmdName = "ndi_send_msg_ex";
	    log.debug("Final Command : {} {}", strCmdName, commandToFire.toString());
	    vecCmdOutput = exec.getResultByCommand(strCmdName, commandToFire.toString(), 0, "dorrerio", "root");
	    if (vecCmdOutput == null){
	      log.error("Fail: Command execution Error.");
	    }else if ((vecCmdOutput.size() > 0 && vecCmdOutput.toString().toLowerCase().indexOf("timeout") != -1) || vecCmdOutput.toString().toLowerCase().indexOf("already exists") != -1 || vecCmdOutput.toString().toLowerCase().indexOf("error") != -1 || vecCmdOutput.toString().toLowerCase().indexOf("permission denied") != -1){
	      log.info("vecCmdOutput.toString().toLowerCase().indexOf(  {}", vecCmdOutput.toString().toLowerCase());
	    }else{
	      String res = vecCmdOutput.toString();
	      // The dump path runs from the first "/" in the output up to the first ";". It is split
	      // on "/" and rebuilt in filePath from its non-blank segments.
	      String tempFilePath = res.substring(res.indexOf("/"), res.length()).split(";")[0];
	      String arrRes[] = tempFilePath.toString().split("/");
	      for(int i=0;i<arrRes.length;i++){
		if(!arrRes[i].equals("") && !arrRes[i].equals(" "))
		  filePath += "/"+arrRes[i];
	      }
	      // The last segment is the file name. The part before "_td." is parsed as
	      // yyyy_MM_dd_HH_mm_ss and reformatted as MM/dd/yyyy HH:mm:ss. If "_td." is absent,
	      // substring throws and the per-subject handler in execute logs the error.
	      String tempFileTS = arrRes[(arrRes.length) - 1];
	      String fileTs = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(tempFileTS.substring(0, tempFileTS.indexOf("_td.")), "yyyy_MM_dd_HH_mm_ss", null), "MM/dd/yyyy HH:mm:ss", null);
	      // Because the path starts with "/", arrRes[0] is empty and arrRes[6] is the sixth path
	      // component, which is recorded as the partition. The pid is recorded as "0" and the
	      // start and end times as "NA".
	      appendInThreadDumpLogFile(testRun, tier, server, instance, "0", arrRes[6], "NA", "NA", fileTs, filePath, "dorrerio", ndcPidInfoObj.getAgentType());
	      log.info("Command execution completed successfully. strCmdName{}, RuleName: {}, Response Thread Dump: {}",commandToFire, ruleName,res);
	    }
	  }else{
	      Process process   = null;
	      //get tier bean from cmon and the iterate and get required tier information
	      FutureTask[] task = new FutureTask[1];
	      // Each topology call fills a one-slot task array that the following read waits on. The
	      // tier id then scopes the server query, and both ids scope the instance query.
	      actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor","topology","getAttributes/Tiers"), task, 0);
	      try{
	        ArrayList<Tier> tiers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Tier(), task);
	        // Takes the first tier whose name equals the subject's Tier tag. With no match, get(0)
	        // throws and the catch below logs it.
	        Tier tierDto = tiers.stream().filter(t -> t.getTierName().equals(tier)).collect(Collectors.toList()).get(0);
	        log.debug("tier dto is:------- {}",tierDto);
	        if(tierDto != null){
	          //get server bean from cmond and the iterate and get required server information
	          task = new FutureTask[1];
	          actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor", "topology", "getAttributes/Tiers/"+tierDto.getTierId()+"/Servers"), task, 0);
	          ArrayList<Server> servers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Server(true), task);
	          Server serverDto = servers.stream().filter(s -> s.getServerDisplayName().equals(server)).collect(Collectors.toList()).get(0);
	          log.debug("serverDto dto is:------- {}",serverDto);
		  if(serverDto == null){
		    log.error("Fail: Server information is coming null for CMON execution");
		    return;
		  }
	          //get required instance object
	          task = new FutureTask[1];
	          actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor", "topology", "getAttributes/Tiers/"+tierDto.getTierId() + "/Servers/"+ serverDto.getServerId() + "/Instances"), task, 0);
	          ArrayList<Instance> instances = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Instance(true), task);
	          // Instances are matched by name against the instance tag. When none matches, the
	          // method returns without running anything.
	          List<Instance> instancesList = instances.stream().filter(i -> i.getInstanceName().equals(instance)).collect(Collectors.toList());
		    if(instancesList == null || instancesList.isEmpty()){
                          log.debug("instance {} is not availabel in {} so no need to process.", instance, instances);
			  return;
		    }  
	          Instance instanceDto = instancesList.get(0);
	          log.debug("instanceDto dto is:------- {}",instanceDto);
		    if(instanceDto == null){
		      log.error("Fail: Instance information is coming null for CMON execution");
		      return;
		    }
	          List<String> commandToFire = new ArrayList<String>();
	          // The script path is built from the work path's bin directory. Server, instance,
	          // test run, tier and instance type follow as flagged arguments.
	          commandToFire.add(CommonUtility.getWorkPath()+"/bin/" + "nsi_take_java_thread_dump");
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
	          // Search patterns from the action take precedence. Only when the action has none are
	          // the instance's comma-separated patterns used, each trimmed with blanks skipped,
	          // and every pattern becomes its own -S argument. For example, an instance pattern "
	          // a, ,b" adds -S a -S b.
	          if(action.getPattern() != null && action.getPattern().size() != 0){
	    	      for(String pattern: action.getPattern()){
	    	    	  if(pattern != null && pattern.length() > 0){
	    	    		  commandToFire.add("-S");
	    	    		  commandToFire.add(pattern);
	    	    	  }
	    	      }
	          }else if(instanceDto.getSearchPattern() != null && instanceDto.getSearchPattern().length() > 0 ){
	    	      String allSearchPatterns[] = instanceDto.getSearchPattern().split(",");
	    	        for(int i=0;i<allSearchPatterns.length;i++){
	    	        	String searchPattern = allSearchPatterns[i].trim();
	    	        	if(searchPattern.length() > 0){
	    	        		commandToFire.add("-S");
	    	        		commandToFire.add(searchPattern);
	    	        	}
	    	        }
	          }
	    
	          log.debug("Final Command : {}", String.join(" ", commandToFire));
	          // Passing an argument array runs the script without a shell, so each value stays a
	          // single argument.
	          process = Runtime.getRuntime().exec(commandToFire.toArray(new String[0])); 
	          task = new FutureTask[1];
	          // Worker drains both of the script's streams on the shared executor, and get blocks
	          // until it has read them to the end.
	          Callable callable = new Worker(process);
	          task[0] = new FutureTask(callable);
	          ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
	          executorPool.submit(task[0]);
	          String outPut = task[0].get().toString();
		  // Output containing "error" in any letter case skips the record. Otherwise the text from
		  // the first "/" is split so that fileNameArr[6] is the sixth path component, used as the
		  // partition. fileNameArr[12], the twelfth component, is the file name whose timestamp is
		  // parsed as above. Joining and trimming restores the path without its trailing newline.
		  if(!outPut.toLowerCase().contains("error")){
		    String fileNameArr[] = outPut.substring(outPut.indexOf("/")).split("/");
		    String fileTs = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(fileNameArr[12].substring(0, fileNameArr[12].indexOf("_td.")), "yyyy_MM_dd_HH_mm_ss", null), "MM/dd/yyyy HH:mm:ss", null);
		    // On this path agentType is the display name derived from the instance type bit mask.
		    appendInThreadDumpLogFile(testRun, tier, server, instance, "0", fileNameArr[6], "NA", "NA", fileTs, String.join("/", fileNameArr).trim(), "dorrerio", TopologyUtils.getInstanceDisplayTypeByBitMask(instanceDto.getInstanceType()));
		  }
	          log.debug("vecCmdOutput: {}", outPut);
	        }else{
	          log.error("Fail: tier information is coming null for CMON execution");
	        }
	      }catch(Exception e){
	        log.error("Exception coming during taking thread through CMON: ", e);
	      }finally{
	        if(process != null){
	          process.destroy();
	        }    
	      }
	  }
	}
	/**
	 * Appends one pipe-delimited record to threadDumpInfo.log under the work path's
	 * logs/TR<run>/td directory, creating the directories and file as needed. The method lock
	 * serialises callers on this job instance, and the class lock also serialises them with
	 * CPUProfileJob. The header goes in only when this call creates the file, so a file that
	 * already exists but is empty gets no header.
	 */
	public synchronized void appendInThreadDumpLogFile(int trun, String tierName, String serverName, String instanceName, String pid, String partition, String startTime, String endTime, String timestamp, String dumpPath, String loginUserName, String agentType) {
		// Same lock as CPUProfileJob, which writes the same threadDumpInfo.log.
		synchronized (CPUProfileJob.class) {
		String data = "", dirPath;
		File logDirPath = null, dumpFilePath = null;
		FileWriter fw = null;
		boolean firstTime = false;
		try {
			dirPath = Config.getWorkPath() + "/logs/TR"+trun+"/td";
			String FILENAME = dirPath + "/threadDumpInfo.log";
			logDirPath = new File(dirPath);
			if (!logDirPath.exists()) {
				if (logDirPath.mkdirs()) {
					log.debug("thread dump directories created successfully");
				}
			}
			// The userNote column is always written as "-".
			data = tierName+"|"+serverName+"|"+instanceName+"|"+pid+"|"+partition+"|"+startTime+"|"+endTime+"|"+timestamp+"|"+dumpPath+"|"+loginUserName+"|-|"+agentType+"\n";
			dumpFilePath = new File(FILENAME);
			if (!dumpFilePath.exists()) {
				dumpFilePath.createNewFile();
				firstTime = true;
			}
			// The file is opened in append mode so earlier records are kept.
			fw = new FileWriter(dumpFilePath.getAbsoluteFile(), true);
			if(firstTime){
				fw.write(HEADER);
				fw.write("\n");
			}
			fw.write(data);
			fw.flush();
		} catch (IOException e) {
			// I/O failures are logged and not rethrown, so a failed write does not fail the dump.
			log.error("IOException-{}", e);
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				log.error("IOException-{}", e);
			}
		}
		}
	}
	
    /**
     * Standalone check that fetches the tier list from a fixed dashboard endpoint and prints the
     * server map of the first tier.
     */
    public static void main(String[] args) {
       ActionUtils actionUtil = new ActionUtils();
       FutureTask[] task = new FutureTask[1];
       actionUtil.getTopologyList("https://203.0.113.10/DashboardServer/v2/monitor/topology/getAttributes/Tiers", task, 0);
       try{ 
               ArrayList<Tier> tiers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Tier(), task);
               System.out.println("tiers == "+tiers.get(0).getServerMap());
       }catch(Exception e){
               System.out.println("InterruptedException:  "+e);
       }
    }
}
