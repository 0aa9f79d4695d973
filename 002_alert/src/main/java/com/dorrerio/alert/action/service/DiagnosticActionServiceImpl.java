/*
 * Sends diagnostic commands (JFR recording, heap dump, thread dump) for alert events to a
 * diagnostic tool over REST and logs the outcome in action history. fireCommand walks every event,
 * metric and subject, and send picks a request builder by DiagnosticEnum; each builder ends in
 * sendTodiagnosticTool. That method first saves an ActionHistoryDiagnostic record whose id goes
 * out as alertId, together with a callback URL on this server's port, then blocks on the REST
 * call's future. diagnosticResponse later finds the record by that alertId, logs it and deletes
 * it.
 */
package com.dorrerio.alert.action.service;

import com.dorrerio.alert.RestClient;
import com.dorrerio.alert.action.ActionHistoryLogger;
import com.dorrerio.alert.action.dto.ActionHistoryDiagnostic;
import com.dorrerio.alert.action.dto.ActionResponse;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.DiagnosticActionRequest;
import com.dorrerio.alert.action.dto.DiagnosticJFRRequest;
import com.dorrerio.alert.action.dto.DiagnosticRequest;
import com.dorrerio.alert.action.dto.DiagnosticResponse;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.diagnostic.DiagnosticEnum;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.repository.DiagnosticActionRepository;
import com.dorrerio.alert.rule.dto.Subject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class DiagnosticActionServiceImpl implements DiagnosticActionService
{

	private static final Logger log = LogManager.getLogger(DiagnosticActionServiceImpl.class);

	/**
	 * Starts as the configured property value and is replaced by serverStarted once the web server
	 * is up; sendTodiagnosticTool puts it into the callback URL.
	 */
	@Value("${server.port}")
	long port;

	/**
	 * The port the server really listens on: server.port may be 0, which takes a free port.
	 */
	@EventListener
	public void serverStarted(WebServerInitializedEvent event)
	{
		port = event.getWebServer().getPort();
	}

	@Autowired
	private DiagnosticActionRepository diagnosticActionRepository;	

	@Override
	public void fireCommand(List<ActiveEvent> events, ActionType action, String actionName,DiagnosticEnum diagnosticType)
	{

		// One try surrounds all three loops, so an exception for one subject stops the remaining
		// subjects and events and is only logged.
		try
		{
			for (ActiveEvent event : events)
			{

				for (Metric metric : event.getMetrics())
				{

					for (Subject subject : metric.getSubject())
					{
						// only subjects with more than two tags get a diagnostic command
						if(subject.getTags().size() <=2)
							continue;
						send(action, event, subject, actionName,diagnosticType);
					}

				}

			}
		}
		catch (Exception e)
		{
			log.error("Exeption", e);
		}

	}

	/**
	 * DiagnosticEnum values other than jfr, heapdump and threaddump send nothing. The enum's
	 * string is passed along only for use in failure messages.
	 */
	private void send(ActionType action, ActiveEvent event, Subject subject, String actionName,DiagnosticEnum diagnosticType)
	{
		switch (diagnosticType)
		{

		case jfr:
			takejfr(event, action, actionName, subject, DiagnosticEnum.jfr.toString());

			break;
		case heapdump:
			heapDump(event, action, actionName, subject, DiagnosticEnum.heapdump.toString());

			break;
		case threaddump:
			threadDump(event,  action, actionName, subject, DiagnosticEnum.threaddump.toString());
			break;

		default:
			break;
		}

	}

	private void takejfr(ActiveEvent event, ActionType action, String actionName, Subject subject,String diagnosticType)
	{

		DiagnosticJFRRequest request = new DiagnosticJFRRequest();
		request.setSubject(subject);
		request.setTr(Integer.toString(event.getTr()));
		// The configured time is sent as a seconds string; for example, sTime 30 becomes "30s".
		request.setDuration(action.getJfr().getsTime()+"s");

		String url = new CommonUtility().createApiLinkToConnectNDE("diagnosticTools", "jfr", "start");

		sendTodiagnosticTool(request, url, event, action, actionName,diagnosticType);

	}

	private void heapDump(ActiveEvent event, ActionType action, String actionName, Subject subject,String diagnosticType)
	{

		DiagnosticRequest request = new DiagnosticRequest();
		request.setSubject(subject);
		request.setTr(Integer.toString(event.getTr()));
		request.setCount(action.getHeapDump().getExecute());
		// The interval is configured in seconds and sent in milliseconds, so 5 becomes 5000; the
		// timeout is passed unconverted.
		request.setInterval(TimeUnit.SECONDS.toMillis(action.getHeapDump().getInterval()));
		request.setTimeout(action.getHeapDump().getTimeout());
		request.setTriggeredBy("Alert Manager");

		String url = new CommonUtility().createApiLinkToConnectNDE("diagnosticTools", "heapDump", "take");
		sendTodiagnosticTool(request, url, event, action, actionName,diagnosticType);
	}

	private void threadDump(ActiveEvent event,  ActionType action, String actionName, Subject subject, String diagnosticType)
	{
		// Builds the same request as heapDump but without a timeout field.
		DiagnosticRequest request = new DiagnosticRequest();
		request.setSubject(subject);
		request.setTr(Integer.toString(event.getTr()));
		request.setCount(action.getThreadDump().getExecute());
		request.setInterval(TimeUnit.SECONDS.toMillis(action.getThreadDump().getInterval()));
		request.setTriggeredBy("Alert Manager");

		String url = new CommonUtility().createApiLinkToConnectNDE("diagnosticTools", "threadDump", "take");
		sendTodiagnosticTool(request, url, event, action, actionName,diagnosticType);
	}

	private void sendTodiagnosticTool(DiagnosticActionRequest diagnosticActionRequest, String url, ActiveEvent event, ActionType action, String actionName,String diagnosticType){			

		// The record is saved before the call so the tool's callback can be matched by id. If the
		// save fails, the id is -1 and -1 is sent as alertId.
		long id=saveActionHistoryDiagnostic(event,action,actionName);		

		diagnosticActionRequest.setAlertId(id);	

		// The callback URL points to this service on localhost, using the port set at startup.
		diagnosticActionRequest.setUrl("http://127.0.0.1:" + port + "/alert/history/action/diagnostic");
		String payload = CommonUtility.convertTOJSON(diagnosticActionRequest);
		log.debug("url: {}" + url);
		log.debug("request payload: {}", payload);

		// A single-slot array that getThreadDumpList fills at index 0 with the submitted
		// FutureTask.
		FutureTask[] task = new FutureTask[1];

		getThreadDumpList(url, task, 0, payload);

		try
		{
			// get() has no timeout, so the calling thread waits here until the REST call ends;
			// submitting the task only moves the call onto the shared executor.
			String response = (String) task[0].get();
			log.debug("response: {}" + response);
			ActionResponse actionResponse = new CommonUtility().mapJSONToObject(new ActionResponse(), response);

			// A 200 code in the tool's immediate reply is logged as Success with its message, and
			// any other code as Failed. A missing reply or status is logged as Failed with a fixed
			// message.
			if (actionResponse != null && actionResponse.getStatus() != null)
			{
				if (actionResponse.getStatus().getCode() == 200)
				{
					// log success of event
					ActionHistoryLogger.logAction(Arrays.asList(event), action, actionResponse.getStatus().getMsg(), actionName,"Success");

				}
				else
				{

					// log failure of event
					ActionHistoryLogger.logAction(Arrays.asList(event), action, actionResponse.getStatus().getMsg(), actionName,"Failed");

				}
			}
			else
			{
				ActionHistoryLogger.logAction(Arrays.asList(event), action,"Unable to take " + diagnosticType + " due to not getting response from diagnostic server." , actionName,"Failed");
			}

		}
		catch (Exception e)
		{
			log.error("Exeption", e);

		    // On a thrown error the pending record is deleted, so a later callback for this id
		    // finds nothing and is ignored.
		    deleteDiagnosticActionById(id);	
			ActionHistoryLogger.logAction(Arrays.asList(event), action,"Unable to take " + diagnosticType + " due to these error(s) - " + e.getMessage(), actionName,"Failed");

		}
	}

	private long saveActionHistoryDiagnostic(ActiveEvent event, ActionType action, String actionName)
	{
		ActionHistoryDiagnostic actionHistory = new ActionHistoryDiagnostic();
		actionHistory.setActiveId(event.getActiveId());
		actionHistory.setTr(event.getTr());
		actionHistory.setActionName(actionName);
		actionHistory.setRuleId(event.getRuleId());
		actionHistory.setRuleName(event.getRuleName());
		actionHistory.setSeverity(event.getSeverity());
		actionHistory.setType(CommonUtility.getActionInString(action.getType(), action.getExtensionName()));
		actionHistory.setActionTime(CommonUtility.currentUTCTimeStamp());
		actionHistory.setAlertTime(event.getEt());
		actionHistory.setMetrics(event.getMetrics());

		return saveDiagnosticActionById(actionHistory);

	}

	/*
	 *********************** ASYNC CALL TO DIAGNOSTIC TOOL ***********************
	 */
	private void getThreadDumpList(String reqPath, Runnable[] task, int index, String request)
	{
		// Serves all three diagnostic types: it wraps a RestClient callable in a FutureTask,
		// stores it at task[index] so the caller can read the result, and submits it to the shared
		// executor from CommonUtility.
		Callable callable = new RestClient(reqPath, (byte) 1, request);
		task[index] = new FutureTask<String>(callable);
		ExecutorService executorPool = CommonUtility.getExecutorServiceInstance();
		executorPool.submit(task[index]);
	}

	@Override
	public void diagnosticResponse(DiagnosticResponse diagnosticResponse)
	{


		// Returns null for an unknown alertId, and the callback is then ignored. Otherwise the
		// result is logged and the record removed, so a repeated callback for the same id is also
		// ignored.
		ActionHistoryDiagnostic actionHistoryDiagnostic = getDiagnosticActionById(diagnosticResponse.getAlertId());
		
		if(actionHistoryDiagnostic != null){
			ActionHistoryLogger.logDiagnosticAction(actionHistoryDiagnostic,diagnosticResponse.getStatus(),diagnosticResponse.getMsg());	
			deleteDiagnosticActionById(diagnosticResponse.getAlertId());	
		}
	}
	
	public long saveDiagnosticActionById(ActionHistoryDiagnostic actionHistoryDiagnostic )
	{
		try
		{
			return diagnosticActionRepository.save(actionHistoryDiagnostic).getId();
		}
		catch (Exception e)
		{
			// Save failures are logged and reported through the -1 id.
			log.error("Exeption", e);
			return -1;
		}
	}

	/**
	 * Returns null rather than throwing when no record has this id.
	 */
	public ActionHistoryDiagnostic getDiagnosticActionById(long id)
	{
		return diagnosticActionRepository.findById(id).orElse(null);
	}

	public void deleteDiagnosticActionById(long id)
	{
		diagnosticActionRepository.deleteById(id);
	}
}
