/*
 * Runs as a Quartz job that takes a heap dump of each monitored instance named by the events'
 * metric subjects and records each successful dump in a per-test-run log. When NDC reports a
 * process id for the instance, the job sends an async heap-dump request through
 * ndi_communicate_with_ndc and retries it on failure-like output. Otherwise it finds the tier,
 * server and instance through the topology REST API, runs nsi_take_java_heap_dump locally, and
 * copies the result with nsu_server_admin. Both paths end in appendInHeapDumpLogFile, which
 * appends a pipe-delimited line to heapDumpInfo.log under a class-wide lock.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class HeapDumpJob implements Job {

	private static final Logger log = LogManager.getLogger(HeapDumpJob.class);

	/**
	 * Column names in the order that appendInHeapDumpLogFile writes its values; the header is
	 * written only when the log file is first created.
	 */
	public final String HEAP_HEADER = "tierName|serverName|instanceName|pid|partition|startTime|endTime|timestamp|fileName|filePath|userName|mode|isFrom|location";

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
			// The job expects a TimerInfo stored in the job data under the key "HeapDumpJob".
			TimerInfo info = (TimerInfo) jobDataMap.get(HeapDumpJob.class.getSimpleName());
			ActionType action = info.getAction();

			List<ActiveEvent> events = info.getEvents();
			log.debug("events: {}", events);
			// Errors for a single subject are caught inside the loop, so the remaining subjects
			// are still dumped; the outer catch handles failures such as missing events or action.
			for (ActiveEvent event : events) {
				List<Metric> metrics = event.getMetrics();
				for (Metric metric : metrics) {
					for (Subject subject : metric.getSubject()) {
						// List of HierarchyInfo.
						if (subject.getTags().size() > 2) {
							// The id is the sum of the two numbers, for example rule 12 plus
							// active 5 gives 17, and it appears only in the dump file name.
							long eventId = event.getRuleId() + event.getActiveId();
							try {
								fireCommandToTakeHeapdDump(action, eventId, event.getRuleName(), subject, event.getTr());
							} catch (Exception e) {
								log.error("Error HEAP dump for subject: ", e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Error HEAP job executor: ", e);
		}
	}

	private void fireCommandToTakeHeapdDump(ActionType action, long eventId, String ruleName, Subject subject,
			int testRun) {
		String strCmdName = "ndi_communicate_with_ndc";
		Vector vecCmdOutput = null;

		String tier = ActionUtils.getTagValue(subject.getTags(), "Tier");
		String server = ActionUtils.getTagValue(subject.getTags(), "Server");
		String instance = ((HierarchyInfo) subject.getTags().get(ActionUtils.getTagIndex(subject.getTags(), "Server") + 1))
				.getValue();

		// getting NDC host and port from config
		String ndcIp = "127.0.0.1";
		// The NDC setting may hold "host:port". For example "ndchost:7892" sets the host to
		// ndchost and the port to 7892; without a colon the host stays at the loopback default.
		String ndcPort = ActionUtils.getNDCPort();
		if (ndcPort.contains(":")) {
			String[] ndcIpPort = ndcPort.split(":");
			if (ndcIpPort.length > 1) {
				ndcIp = ndcIpPort[0];
				ndcPort = ndcIpPort[1];
			}
		}

		ActionUtils actionUtil = new ActionUtils();
		// Get process id from NDC using the full hierarchy (tier, server, instance).
		NDCResponseWithPids ndcPidInfoObj = actionUtil.getProcessIdUsingNDC(ndcIp, ndcPort, tier, server, instance);
		CmdExec exec = new CmdExec();
		// The partition name feeds the NDC request, the storage path and the log entry.
		String partition = actionUtil.getCurrentPartitionNameByTestRunNumber(testRun);
		/*
		 * If NDC is up and NDC send information about perticular tuple(tier, server,
		 * instance) to alerts, alerts fire run_async command request
		 */
		if (ndcPidInfoObj.getPid() > -1 && instance.equals(ndcPidInfoObj.getInstance())) {
			String filePath = "";
			String fileName = "";
			long currentTs = System.currentTimeMillis();
			// The name has the form hd_<eventId>_<tier>_<server>_<instance>_<yyyy_MM_dd_HH_mm_ss>.
			filePath = new StringBuffer().append("hd_").append(eventId).append("_").append(tier).append("_")
					.append(server).append("_").append(instance).append("_").append(ExecutionDateTime
							.convertDateTimeStampToFormattedString(currentTs, "yyyy_MM_dd_HH_mm_ss", null))
					.toString();
			if (ndcPidInfoObj.getAgentType().equalsIgnoreCase("NODEJS")) {
				filePath += ".hd.heapsnapshot";
				fileName = filePath;
			} else {
				filePath += ".hprof";
				fileName = filePath;
			}
			// The request targets the NDC host and port. The -w argument is the heap-dump interval
			// times 1000, and the dump is written to /tmp/<name> on the agent with storage under
			// server_logs/heap_dumps.
			String commandToFire = new StringBuilder().append(" ").append(ndcIp).append(" ").append(ndcPort)
					.append(
							" \"run_async_command_req:Command=nsi_get_java_heap_dump;AgentType=")
					.append(ndcPidInfoObj.getAgentType()).append(";DownloadFile=2;TimeOut=")
					.append(action.getHeapDump().getTimeout()).append(";ExecuteForceFully=1;CompressMode=1;Tier=")
					.append(ndcPidInfoObj.getTier()).append(";Server=").append(ndcPidInfoObj.getServer())
					.append(";Instance=").append(ndcPidInfoObj.getInstance()).append(";TestRun=")
					.append(ndcPidInfoObj.getTr()).append(";Arguments= ").append("-p ").append(ndcPidInfoObj.getPid())
					.append(" -u dorrerio -w ").append(action.getHeapDump().getInterval() * 1000).append(" -l /tmp/")
					.append(filePath).append(";Path=").append("/tmp/").append(filePath).append(";PartitionIdx=")
					.append(partition).append(";NS_PATH=server_logs/heap_dumps").append(";\n\"").toString();
			// filePath now holds the local directory
			// work/logs/TR<tr>/<partition>/server_logs/heap_dumps/<tier>/<server>/<instance>,
			// which goes into the log entry.
			filePath = new StringBuffer().append(Config.getWorkPath()).append("/logs/TR").append(ndcPidInfoObj.getTr())
					.append("/").append(partition).append("/server_logs/heap_dumps/").append(ndcPidInfoObj.getTier())
					.append("/").append(ndcPidInfoObj.getServer()).append("/").append(instance).toString();

			log.debug("Final Command : {} {}", strCmdName, commandToFire);

			// The command is tried up to five times. Null output has no break and simply moves on
			// to the next try, and if all five tries fail nothing is logged.
			for (int i = 0; i < 5; i++) {
				vecCmdOutput = exec.getResultByCommand(strCmdName, commandToFire, 0, "dorrerio", "root");

				if (vecCmdOutput == null) {
					log.error("Fail: Command execution Error.");
				} else {
					// Match the output of NSI; on timeout or error output, rerun the command
					if ((vecCmdOutput.size() > 0 && vecCmdOutput.toString().toLowerCase().indexOf("timeout") != -1)
							|| (vecCmdOutput.toString().toLowerCase().indexOf("already exists") != -1)
							|| (vecCmdOutput.toString().toLowerCase().indexOf("error") != -1)
							|| (vecCmdOutput.toString().toLowerCase().indexOf("permission denied") != -1)

					) {
						log.info("vecCmdOutput.toString().toLowerCase().indexOf(  {}",
								vecCmdOutput.toString().toLowerCase());
						continue;
					} else {
						// write heap dump detail/meta data in a file as well
						String res = vecCmdOutput.toString();
						// The pid is logged as "0", start and end as "undefined", compress mode as
						// "1", the agent type as the source and "-" as the location; ".gz" is
						// appended to the dump file name.
						appendInHeapDumpLogFile(ndcPidInfoObj.getTr(), tier, server, instance, "0", partition,
								"undefined", "undefined", ExecutionDateTime.convertDateTimeStampToFormattedString(
										currentTs, "MM/dd/yyyy HH:mm:ss", null),
								fileName + ".gz", filePath, "dorrerio", "1", ndcPidInfoObj.getAgentType(), "-");
						log.info(
								"Command execution completed successfully. strCmdName{}, RuleName: {}, Response Heap Dump: {}",
								commandToFire, ruleName, res);
						break;
					}
				}
			}
		} else {
			// The process is declared outside the try so the finally block can destroy whichever
			// process was started last.
			Process process = null;
			FutureTask[] task = new FutureTask[1];
			// The same task array is passed to getTopologyList and then to
			// readJsonArrayObjectAndMapToSpecifiedClass, which maps the fetched tier list into
			// Tier objects.
			actionUtil.getTopologyList(
					new CommonUtility().createApiLinkToConnectNDE("monitor", "topology", "getAttributes/Tiers"), task,
					0);
			try {
				ArrayList<Tier> tiers = actionUtil.readJsonArrayObjectAndMapToSpecifiedClass(new Tier(), task);

				// Only the first tier whose name equals the Tier tag is used.
				List<Tier> tierObjList = tiers.stream().filter(t -> t.getTierName().equals(tier))
						.collect(Collectors.toList());
				Tier tierDto = tierObjList.isEmpty() ? null : tierObjList.get(0);
				log.debug("tier dto is:------- {}", tierDto);
				if (tierDto == null) {
					log.error("Fail: tier information is coming null for CMON execution");
				} else {
					// Each lookup gets a new task array, so the tier result is not read again as
					// the server list.
					task = new FutureTask[1];
					actionUtil.getTopologyList(new CommonUtility().createApiLinkToConnectNDE("monitor", "topology",
							"getAttributes/Tiers/" + tierDto.getTierId() + "/Servers"), task, 0);

					ArrayList<Server> servers = actionUtil
							.readJsonArrayObjectAndMapToSpecifiedClass(new Server(true), task);

					// Servers are matched on display name, but the commands below pass
					// getServerName().
					List<Server> serverObjList = servers.stream().filter(s -> s.getServerDisplayName().equals(server))
							.collect(Collectors.toList());
					Server serverDto = serverObjList.isEmpty() ? null : serverObjList.get(0);
					log.debug("serverDto dto is:------- {}", serverDto);
					if (serverDto == null) {
						log.error("Fail: Server information is coming null for CMON execution");
					} else {
						task = new FutureTask[1];
						actionUtil.getTopologyList(
								new CommonUtility().createApiLinkToConnectNDE("monitor", "topology",
										"getAttributes/Tiers/" + tierDto.getTierId() + "/Servers/"
												+ serverDto.getServerId() + "/Instances"),
								task, 0);
						ArrayList<Instance> instances = actionUtil
								.readJsonArrayObjectAndMapToSpecifiedClass(new Instance(true), task);
						List<Instance> instanceObjList = instances.stream()
								.filter(inst -> inst.getInstanceName().equals(instance)).collect(Collectors.toList());
						Instance instanceDto = instanceObjList.isEmpty() ? null : instanceObjList.get(0);
						log.debug("instanceDto dto is:------- {}", instanceDto);
						if (instanceDto == null) {
							log.error("Fail: Instance information is coming null for CMON execution");
						} else {
							// The arguments are passed as an array without a shell, so values
							// containing spaces need no quoting.
							List<String> commandToFire = new ArrayList<>();
							commandToFire.add(CommonUtility.getWorkPath() + "/bin/" + "nsi_take_java_heap_dump");
							commandToFire.add("-s");
							commandToFire.add(serverDto.getServerName());
							commandToFire.add("-i");
							commandToFire.add(instanceDto.getInstanceName());
							commandToFire.add("-t");
							commandToFire.add(String.valueOf(testRun));
							commandToFire.add("-T");
							commandToFire.add(tierDto.getTierName());
							commandToFire.add("-A");
							commandToFire.add(String.valueOf(instanceDto.getInstanceType()));

							// NODEJS instances get "-p 100". Others get one -S per search pattern,
							// using the action's non-empty patterns if it has any and otherwise
							// the instance's comma-separated patterns; with neither, no -S is
							// added.
							if (TopologyUtils.getInstanceDisplayTypeByBitMask(instanceDto.getInstanceType())
									.equalsIgnoreCase("NODEJS")) {

								commandToFire.add("-p");
								commandToFire.add("100");
							} else {
								if (action.getPattern() == null || action.getPattern().size() == 0) {
									if (instanceDto.getSearchPattern() != null
											&& instanceDto.getSearchPattern().length() > 0) {
										String[] allSearchPatterns = instanceDto.getSearchPattern().split(",");
										for (int i = 0; i < allSearchPatterns.length; i++) {
											commandToFire.add("-S");
											commandToFire.add(allSearchPatterns[i]);
										}
									}
								} else {
									for (String pattern : action.getPattern()) {
										// checking if input value exist
										if (pattern != null && pattern.length() > 0) {
											commandToFire.add("-S");
											commandToFire.add(pattern);
										}
									}
								}
							}
							
							// The dump goes to /tmp/<yyyy_MM_dd_HH_mm_ss>.hprof whatever the agent
							// type.
							long currentTs = System.currentTimeMillis();
							commandToFire.add("-l");
							commandToFire.add("/tmp/"
									+ CommonUtility.convertDateTimeStampToFormattedString(currentTs,
											"yyyy_MM_dd_HH_mm_ss", null)
									+ ".hprof");

							log.debug("Final Command : {}", String.join(" ", commandToFire));
							process = Runtime.getRuntime().exec(commandToFire.toArray(new String[0]));
							String outPut;
							task = new FutureTask[1];
							// Worker consumes the script's output on the shared pool, and get()
							// blocks until that finishes.
							Callable callable = new Worker(process);
							task[0] = new FutureTask<String>(callable);
							ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
							executorPool.submit(task[0]);
							outPut = task[0].get().toString();
							log.debug("vecCmdOutput: ----{}", outPut);
							// Output without "error" counts as success. The remote path is taken
							// from the first "/" to the end, so output with no "/" throws and is
							// logged by the catch below.
							if (!outPut.toLowerCase().contains("error")) {
								// The copy target sits under
								// webapps/logs/TR<run>/<partition>/server_logs/heap_dumps/<tier>/<server>
								// and is created if absent.
								String heapDumpSaveFilePath = CommonUtility.getWorkPath() + "/webapps/logs/TR" + testRun
										+ "/" + partition + "//server_logs/heap_dumps/" + tierDto.getTierName() + "/"
										+ serverDto.getServerName();
								File file = new File(heapDumpSaveFilePath);
								if (!file.exists()) {
									file.mkdirs();
								}
								
								int exitNsuServerAdmin = -1;
								String nsu_ser_admin_msg = "";
								// nsu_server_admin fetches (-G) the remote dump from the server
								// into the local directory (-f).
								ProcessBuilder processBuilder = new ProcessBuilder("nsu_server_admin",
										"-i", "-s", serverDto.getServerName(), "-G",
										outPut.substring(outPut.indexOf("/")).trim(), "-f", heapDumpSaveFilePath);
								process = processBuilder.start();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(process.getInputStream()));
								String line = "";
								// Stdout is read to the end before stderr, and all lines are
								// joined with "<br>" for the debug log.
								while ((line = reader.readLine()) != null) {
									nsu_ser_admin_msg = nsu_ser_admin_msg + line + "<br>";
								}
								BufferedReader readerError = new BufferedReader(
										new InputStreamReader(process.getErrorStream()));
								String lineError = "";
								while ((lineError = readerError.readLine()) != null) {
									nsu_ser_admin_msg = nsu_ser_admin_msg + lineError + "<br>";
								}

								process.waitFor();
								exitNsuServerAdmin = process.exitValue();
								log.debug("nsu_ser_admin_msg: ----{}", nsu_ser_admin_msg);
								// Only exit code 0 is logged. The file name is the third
								// "/"-separated piece, so "/tmp/x.hprof" splits into "", "tmp",
								// "x.hprof" and gives x.hprof.
								if (exitNsuServerAdmin == 0) {
									log.debug("Thread dump file: {}, Successfully uploaded to path: {}", outPut,
											heapDumpSaveFilePath);

									// write heap dump detail/meta data in a file as well
									appendInHeapDumpLogFile(testRun, tier, server, instance, "0", partition,
											"undefined", "undefined", ExecutionDateTime
													.convertDateTimeStampToFormattedString(currentTs,
															"MM/dd/yyyy HH:mm:ss", null),
											outPut.substring(outPut.indexOf("/")).split("/")[2].trim(), heapDumpSaveFilePath,
											"dorrerio", "1",
											TopologyUtils.getInstanceDisplayTypeByBitMask(instanceDto.getInstanceType()),
											"-");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("Exception coming during taking thread through CMON: ", e);
			} finally {
				// Destroys nsu_server_admin if it started, otherwise the dump script.
				if (process != null) {
					process.destroy();
				}
			}
		}
	}

	/**
	 * The lock on the class object stops concurrent jobs from interleaving lines or writing the
	 * header twice. Each call appends one line with the 14 given values.
	 */
	public void appendInHeapDumpLogFile(int trun, String tierName, String serverName, String instanceName, String pid,
			String partition, String startTime, String endTime, String timestamp, String fileName, String dumpPath,
			String loginUserName, String compressMode, String isFrom, String location) {
		synchronized (HeapDumpJob.class) {
		File dir = null;
		File file = null;
		FileWriter fw = null;
		boolean isAppending = false;
		try {

			// Each test run gets its own hd directory, created on first use.
			String rootPath = Config.getWorkPath() + "/logs/TR" + trun + "/hd";
			String FILENAME = rootPath + "/" + "heapDumpInfo.log";
			dir = new File(rootPath);
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					log.debug("Directories created successfully");
				}
			}
			String delim = "|";
			StringBuilder data = new StringBuilder();
			// A trailing "-" column follows the 14 values, so data lines have one more field than
			// the header.
			data.append(tierName).append(delim).append(serverName).append(delim).append(instanceName).append(delim)
					.append(pid).append(delim).append(partition).append(delim).append(startTime).append(delim)
					.append(endTime).append(delim).append(timestamp).append(delim).append(fileName).append(delim)
					.append(dumpPath).append(delim).append(loginUserName).append(delim).append(compressMode)
					.append(delim).append(isFrom).append(delim).append(location).append(delim).append("-\n");

			file = new File(FILENAME);

			// The header is written only when this call created the file; an existing file is just
			// appended to.
			if (!file.exists()) {
				file.createNewFile();
				isAppending = true;
			}
			fw = new FileWriter(file.getAbsoluteFile(), true);
			if (isAppending) {
				fw.write(HEAP_HEADER);
				fw.write("\n");
			}
			fw.write(data.toString());
			fw.flush();
		} catch (IOException ex) {
			log.error("IOException-{}", ex);
		} finally {
			// The writer is closed even if the write failed, and a close error is only logged.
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
