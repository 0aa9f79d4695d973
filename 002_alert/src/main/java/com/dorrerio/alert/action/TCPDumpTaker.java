/*
 * Sends one TCP dump request to the diagnostic server for every subject of every metric of every
 * active event the action was given, and records the start, each failure and the completion in the
 * action history. Callers set the events, action and name through the setters before call runs.
 * call then walks the nested loops in startTcpDump, and each subject's request is posted through
 * RestClient on the shared executor and awaited before the next one starts. The tcpDumpFailed flag
 * is shared between these steps and decides whether the completion entry is written.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.RestClient;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.DiagnosticTCPDumpRequest;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.scheduler.SchedulerService;
import com.dorrerio.alert.scheduler.TimerInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each action run its own instance, so the per-run fields below are not
 * shared between runs.
 */
@Component
@Scope("prototype")
public class TCPDumpTaker implements ActionProvider {
	private static final Logger log = LogManager.getLogger(TCPDumpTaker.class);
	private List<ActiveEvent> events = null;
	private ActionType action;
	private String actionName;
	/**
	 * Reset at the start of each call and set by any failed subject, so a single failure
	 * suppresses the completion entry for the whole run.
	 */
	private boolean tcpDumpFailed = false;
	
	@Autowired
	private SchedulerService scheduler;

	@Override
	public String call() throws Exception {
		try {
			log.debug("going to take TCP dump for - {}", events);
			actionStarted();
			// The reset matters because the same instance can run call again; without it an
			// earlier failure would hide this run's completion.
			tcpDumpFailed = false;
			startTcpDump();
			if (!tcpDumpFailed) {
				actionCompleted();
			}
		} catch (Exception e) {
			log.error("Exception on taking TCP dump: ", e);
		}

		// The result is always null, and outcomes are reported only through the history log.
		return null;
	}

	private void startTcpDump() {
		try {
			// A failing request is handled inside commandToTakeTCPDump, so the loop moves on to
			// the next subject. Only an exception outside that handler ends the loop here, such as
			// a null event list or one thrown while building the request.
			for (ActiveEvent event : events) {
				for (Metric metric : event.getMetrics()) {
					for (Subject subject : metric.getSubject()) {
						commandToTakeTCPDump(action, event.getRuleName(), event.getTr(), subject);
					}
				}
			}
		} catch (Exception e) {
			tcpDumpFailed = true;
			log.error("Exeption", e);
		}
	}

	private void commandToTakeTCPDump(ActionType action, String ruleName, int tr, Subject subject) {
		DiagnosticTCPDumpRequest request = new DiagnosticTCPDumpRequest();
		request.setSubject(subject);
		request.setTr(Integer.toString(tr));
		// The packet count, file size, duration and port all come from the action's TCP dump
		// settings, and the test run number is sent as text.
		request.setNumPackets(action.getTcpDump().getPacketNum());
		request.setMemorySize(action.getTcpDump().getFileSize());
		request.setMaxDuration(action.getTcpDump().getDuration());
		request.setPort(action.getTcpDump().getPort());
		
		String payload = CommonUtility.convertTOJSON(request);
		String url = new CommonUtility().createApiLinkToConnectNDE("diagnosticTools", "tcpDump", "take");

		log.debug("url: {}", url);
		log.debug("request payload: {}", payload);
		
		// A one-slot array lets getThreadDumpList hand back the task it submits. The get below
		// blocks until the REST call finishes, so subjects are processed one after another.
		FutureTask[] task = new FutureTask[1];
		getThreadDumpList(url, task, 0, payload);
		
		try {
		    String response = (String) task[0].get();
		    log.debug("response: {}", response);
		    // RestClient returns null when the request fails.
		    if (response == null)
		    	throw new IllegalStateException("no response from diagnostic server");
		} catch (Exception e) {
			tcpDumpFailed = true;
			log.error("Exeption", e);
			ActionHistoryLogger.logAction(events, action, "Unable to take tcp dump due to these error(s) - " + e.getMessage(), actionName, "Failed");
		}
	}
	
	/**
	 * Receives the FutureTask array as Runnable[] through array covariance. It wraps a RestClient
	 * callable for the given path and payload in a FutureTask at the given index and submits it to
	 * the shared executor without waiting.
	 */
	private void getThreadDumpList(String reqPath, Runnable[] task, int index, String request) {
		Callable callable = new RestClient(reqPath, (byte)1, request);
		task[index] = new FutureTask(callable);
		ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
		executorPool.submit(task[index]);
	}
	
	/**
	 * Builds a schedule for a single firing of TCPDumpJob that carries this run's events and
	 * action. Scheduling errors are only logged.
	 */
	private void startTcpDumpJob() {
		try {
			TimerInfo info = new TimerInfo();
			info.setTotalFireCount(1); // here we can set that how many times this job execute;
			info.setRepeatIntervalMs(1); // in miliseconds
			info.setEvents(events);
			info.setAction(action);
			log.debug("info: {}, scheduler: {}", info, scheduler);
			scheduler.schedule(TCPDumpJob.class, info);
		} catch (Exception e) {
			log.error("Exception e: ", e);
		}
	}

	@Override
	public void actionStarted() {
		ActionHistoryLogger.logAction(events, action, "Starting TCP dump", actionName, "Success");
	}

	@Override
	public void actionCompleted() {
		ActionHistoryLogger.logAction(events, action, "TCP dump completed", actionName, "Success");
	}

	@Override
	public void setEvent(List<ActiveEvent> e) {
		events = e;
	}

	/**
	 * The configuration is ignored by this action.
	 */
	@Override
	public void setConfig(Config config) {
	}

	@Override
	public void setAction(ActionType action) {
		this.action = action;
	}

	@Override
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

}
