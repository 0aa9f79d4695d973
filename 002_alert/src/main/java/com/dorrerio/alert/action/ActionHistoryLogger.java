/*
 * Records executed actions in the action history store. One ActionHistory row is built per active
 * event, or one row from a diagnostic record, and the list is saved through
 * ActionHistoryServiceImpl in a single call. The entry points are static. They work only after
 * Spring has built this component, because the constructor is what stores the application context
 * they use.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionHistory;
import com.dorrerio.alert.action.dto.ActionHistoryDiagnostic;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.service.ActionHistoryServiceImpl;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ActionHistoryLogger {

	public final static Logger log = LogManager.getLogger(ActionHistoryLogger.class);
	/**
	 * This static field is set by the Spring-called constructor. Until then it is null, and any
	 * logging call fails with a NullPointerException.
	 */
	private static ApplicationContext appContext;

	@Autowired
	public ActionHistoryLogger(ApplicationContext applicationContext) {
		appContext = applicationContext;
	}

	/**
	 * The service bean is looked up on every save instead of being injected, because static
	 * methods cannot use instance fields.
	 */
	private static void logAllActionInActionHistory(List<ActionHistory> actions) {
		log.debug("Going to save in databased-{}", actions);
		ActionHistoryServiceImpl actionHistoryServiceImpl = appContext.getBean(ActionHistoryServiceImpl.class);
		actionHistoryServiceImpl.saveAllAction(actions);
	}
	
	/**
	 * Produces one row per event, all carrying the same action name, status, type and message. An
	 * empty event list still reaches the save call, with an empty list.
	 */
	public static void logAction(List<ActiveEvent> events, ActionType action, String message,
			String actionName, String status) {
		List<ActionHistory> actions = new ArrayList<ActionHistory>();
		for(ActiveEvent event : events) {
			ActionHistory actionHistory = new ActionHistory();
			actionHistory.setActiveId(event.getActiveId());
			actionHistory.setTr(event.getTr());
			actionHistory.setActionName(actionName);
			actionHistory.setStatus(status);
			actionHistory.setRuleId(event.getRuleId());
			actionHistory.setRuleName(event.getRuleName());
			actionHistory.setSeverity(event.getSeverity());
			// The type is stored as text, made from the numeric action type plus the extension
			// name, so extension actions can be told apart.
			actionHistory.setType(CommonUtility.getActionInString(action.getType(),action.getExtensionName()));
			// The timestamp is taken inside the loop, so rows in one batch may differ slightly in
			// action time.
			actionHistory.setActionTime(CommonUtility.currentUTCTimeStamp());
			// Alert time is the event's own time, which lets history compare when the alert fired
			// with when the action ran.
			actionHistory.setAlertTime(event.getEt());
			actionHistory.setMetrics(event.getMetrics());
			actionHistory.setMsg(message);
			actions.add(actionHistory);
		}
		
		logAllActionInActionHistory(actions);
	}

	/**
	 * This writes a single row. Unlike logAction, it copies the type string from the diagnostic
	 * record as is, instead of computing it from a numeric type.
	 */
	public static void logDiagnosticAction(ActionHistoryDiagnostic actionHistoryDiagnostic,String status , String message )
	{
		List<ActionHistory> actions = new ArrayList<ActionHistory>();
		ActionHistory actionHistory = new ActionHistory();
		actionHistory.setActiveId(actionHistoryDiagnostic.getActiveId());
		actionHistory.setTr(actionHistoryDiagnostic.getTr());
		actionHistory.setActionName(actionHistoryDiagnostic.getActionName());
		actionHistory.setStatus(status);
		actionHistory.setRuleId(actionHistoryDiagnostic.getRuleId());
		actionHistory.setRuleName(actionHistoryDiagnostic.getRuleName());
		actionHistory.setSeverity(actionHistoryDiagnostic.getSeverity());
		actionHistory.setType(actionHistoryDiagnostic.getType());
		actionHistory.setActionTime(CommonUtility.currentUTCTimeStamp());
		actionHistory.setAlertTime(actionHistoryDiagnostic.getAlertTime());
		actionHistory.setMetrics(actionHistoryDiagnostic.getMetrics());
		actionHistory.setMsg(message);
		actions.add(actionHistory);
		logAllActionInActionHistory(actions);
	}


}
