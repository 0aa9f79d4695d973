/*
 * Picks and prepares the action handler for one configured action on a group of active events. The
 * numeric action type selects a handler bean, but only when the matching policy flag in the config
 * is enabled. The chosen bean then receives the events, config, action and action name through the
 * ActionProvider setters. The caller gets a ready Callable, or null when no handler applies.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class ActionFactory {
	
	private static final Logger log = LogManager.getLogger(ActionFactory.class);
	
	/**
	 * The context is used as a lookup, so each handler class is resolved only when its type is
	 * requested.
	 */
	@Autowired
	private ApplicationContext appContext;
	
	/**
	 * The mapping is 1 mail, 2 SMS, 3 snapshot, 4 SNMP trap, 5 thread dump, 6 heap dump, 7 TCP
	 * dump, 8 CPU profile, 9 JFR, 10 script and 11 extension. Both the type and its policy flag
	 * must match. For example, type 3 with snapshot disabled matches no branch and returns null.
	 * config, its policy and action must all be non-null, since every branch reads them.
	 */
	public ActionProvider getAction(List<ActiveEvent> event, Config config, ActionType action, String actionName) {
		/* Check if action type is mail and also check if mail policy as been set or not */
	
		if(config.getPolicy().isMail() && action.getType() == 1) {
			// The handler is fetched from the context rather than created with new, so it gets its
			// dependencies injected. Whether each call gets its own instance depends on that
			// bean's scope.
			ActionProvider mail = appContext.getBean(MailSender.class);
			mail.setEvent(event);
			mail.setConfig(config);
			mail.setAction(action);
			mail.setActionName(actionName);
			log.debug("Going to take Mail......");
			return mail;
		} else if(config.getPolicy().isSms() && action.getType() == 2) {
			ActionProvider sms = appContext.getBean(SMSSender.class);
			sms.setEvent(event);
			sms.setConfig(config);
			sms.setAction(action);
			sms.setActionName(actionName);
			log.debug("Going to take SMS......");
			return sms;
		} else if(config.getPolicy().isSnapshot() && action.getType() == 3) {
			ActionProvider snapshot = appContext.getBean(SnapshotTaker.class);
			snapshot.setEvent(event);
			snapshot.setConfig(config);
			snapshot.setAction(action);
			snapshot.setActionName(actionName);
			log.debug("Going to take Snapshot......");
			return snapshot;
		} else if(config.getPolicy().isSnmp() && action.getType() == 4) {
			ActionProvider trap = appContext.getBean(SNMPTrapSender.class);
			trap.setEvent(event);
			trap.setConfig(config);
			trap.setAction(action);
			trap.setActionName(actionName);
			log.debug("Going to take snmp......");
			return trap;
		} if(config.getPolicy().isThreadDump() && action.getType() == 5) {
			ActionProvider threadDump = appContext.getBean(ThreadDumpTaker.class);
			threadDump.setEvent(event);
			threadDump.setConfig(config);
			threadDump.setAction(action);
			threadDump.setActionName(actionName);
			log.debug("Going to take threaddump......");
			return threadDump;
		} else if(config.getPolicy().isHeapDump() && action.getType() == 6) {
			ActionProvider heapDump = appContext.getBean(HeapDumpTaker.class);
			heapDump.setEvent(event);
			heapDump.setConfig(config);
			heapDump.setAction(action);
			heapDump.setActionName(actionName);
			log.debug("Going to take heapdump......");
			return heapDump;
		} else if(config.getPolicy().isTcpDump() && action.getType() == 7) {
			ActionProvider tcpDump = appContext.getBean(TCPDumpTaker.class);
			tcpDump.setEvent(event);
			tcpDump.setConfig(config);
			tcpDump.setAction(action);
			tcpDump.setActionName(actionName);
			log.debug("Going to take tcpdump......");
			return tcpDump;
		} else if(config.getPolicy().isCpuProfile() && action.getType() == 8) {
			ActionProvider cpuProfiler = appContext.getBean(CPUProfileTaker.class);
			cpuProfiler.setEvent(event);
			cpuProfiler.setConfig(config);
			cpuProfiler.setAction(action);
			cpuProfiler.setActionName(actionName);
			log.debug("Going to take cpuprofiler......");
			return cpuProfiler;
		} else if(config.getPolicy().isJfr() && action.getType() == 9) {
			ActionProvider jfr = appContext.getBean(JFRTaker.class);
			jfr.setEvent(event);
			jfr.setConfig(config);
			jfr.setAction(action);
			jfr.setActionName(actionName);
			log.debug("Going to take jfr......");
			return jfr;
		} else if(config.getPolicy().isRunScript() && action.getType() == 10) {
			ActionProvider scriptRunner = appContext.getBean(ScriptRunner.class);
			scriptRunner.setEvent(event);
			scriptRunner.setConfig(config);
			scriptRunner.setAction(action);
			scriptRunner.setActionName(actionName);
			log.debug("Going to take runscript......");
			return scriptRunner;
		} else if (config.getPolicy().isExtension() && action.getType() == 11) {
			ActionProvider eventSender = appContext.getBean(ExtensionSender.class);
			eventSender.setEvent(event);
			eventSender.setConfig(config);
			eventSender.setAction(action);
			eventSender.setActionName(actionName);
			// Extensions share type 11, and the extension name carried by the action tells them
			// apart.
			log.debug("Going to take extension......{}", action.getExtensionName());
			return eventSender;
		} else {
			// This also covers type values outside 1 to 11 and a disabled policy for a known type.
			// Callers must handle the null this returns.
			log.error("There is no action provider available in ActionFactory with action type {} or policy is disabled for the given type -{}", action.getType(), config.getPolicy());
			return null;
		}
	}
}
