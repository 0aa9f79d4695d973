/*
 * Runs a thread dump action by passing its events, action definition and name to the diagnostic
 * action service with the thread dump type. The setters must be called before call, and the
 * service does the work. Any exception it throws is logged rather than passed on, so call always
 * returns null.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.service.DiagnosticActionService;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.diagnostic.DiagnosticEnum;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each action run its own events, action and name.
 */
@Service
@Scope("prototype")
public class ThreadDumpTaker implements ActionProvider {
	private static final Logger log = LogManager.getLogger(ThreadDumpTaker.class);
	private List<ActiveEvent> events = null;
	private ActionType action;
	private String actionName;
	
	@Autowired
	private DiagnosticActionService diagnosticActionService;

	@Override
	public String call() throws Exception {
		try {
			log.debug("going to take thread dump for - {}", events);
			diagnosticActionService.fireCommand(events, action, actionName, DiagnosticEnum.threaddump);
		} catch (Exception e) {
			log.error("Exception on taking thread dump: ", e);
		}

		return null;
	}

	@Override
	public void actionStarted() {
		// call does not write these history entries itself; they appear only when another caller
		// invokes these methods.
		ActionHistoryLogger.logAction(events, action, "Starting Thread dump", actionName, "Success");
	}

	@Override
	public void actionCompleted() {
		ActionHistoryLogger.logAction(events, action, "Thread dump completed", actionName, "Success");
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
