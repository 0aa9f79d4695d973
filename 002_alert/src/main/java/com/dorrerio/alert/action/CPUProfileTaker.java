/*
 * Runs as a per-use Spring action that starts repeated CPU profiling for a set of active events.
 * The caller must fill the events, action settings and action name through the setters before it
 * invokes call(); the injected config is ignored. call() writes a start entry to the action
 * history, hands a TimerInfo to SchedulerService so that CPUProfileJob runs the given number of
 * times at the given interval, then writes a completion entry. The method returns null.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.scheduler.SchedulerService;
import com.dorrerio.alert.scheduler.TimerInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CPUProfileTaker implements ActionProvider {
	private static final Logger log = LogManager.getLogger(CPUProfileTaker.class);
	private List<ActiveEvent> events;
	private ActionType action;
	private String actionName;

	@Autowired
	private SchedulerService scheduler;

	@Override
	public String call() throws Exception {
		log.debug("going to take Snapshot for - {}", events);
		actionStarted();
		startCpuProfilingJob();		
		// The completion entry is logged as soon as the job is scheduled, not when profiling
		// finishes.
		actionCompleted();
		return null;
	}

	/**
	 * Method to schedule a job that will execute CPU profiling as per the action settings
	 */
	private void startCpuProfilingJob() {
		TimerInfo info = new TimerInfo();
		info.setTotalFireCount(action.getCpuProfiling().getExecute());
		// The interval setting is in seconds and TimerInfo takes milliseconds, so an interval of
		// 30 becomes 30000.
		info.setRepeatIntervalMs(TimeUnit.SECONDS.toMillis(action.getCpuProfiling().getInterval()));
		info.setEvents(events);
		info.setAction(action);

		scheduler.schedule(CPUProfileJob.class, info);
	}

	@Override
	public void actionStarted() {
		ActionHistoryLogger.logAction(events, action, "Starting CPU profiling", actionName,
				"Success");
	}

	@Override
	public void actionCompleted() {
		ActionHistoryLogger.logAction(events, action, "CPU profiling completed", actionName, "Success");		
	}

	@Override
	public void setEvent(List<ActiveEvent> e) {
		this.events = e;
	}

	@Override
	public void setConfig(Config config) {
		// no use this method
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
