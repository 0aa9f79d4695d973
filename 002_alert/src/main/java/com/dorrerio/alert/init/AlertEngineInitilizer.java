/*
 * Restores alert engine state for one tr value in a fixed chain of stages. It loads the global
 * config, creating and saving a default one if needed, and applies it through a ConfigProcessor.
 * Only if that response has data does it load all rules and apply them through a RuleProcessor. It
 * then hands the matching active events, all last-active-id records and the rules to an
 * EventInitProcessor, and afterwards resumes or starts the maintenance scheduler. Each later stage
 * runs only when the earlier stage returns a response whose data is not null. Errors are logged
 * and not rethrown.
 */
package com.dorrerio.alert.init;

import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.processor.ConfigProcessor;
import com.dorrerio.alert.config.service.ConfigTransactionService;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.event.processor.handler.EventInitProcessor;
import com.dorrerio.alert.event.service.LastActiveEventIdTransactionService;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.maintenance.processor.MaintenanceScheduleTaskManager;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.processor.RuleProcessor;
import com.dorrerio.alert.rule.service.RuleTransactionService;
import com.dorrerio.common.dto.Cctx;
import com.dorrerio.schedule.enums.CavScheduleTaskOperationEnum;
import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandlerUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, but the constructor writes the shared static
 * appContext, so the last instance built sets it for all.
 */
@Component
@Scope("prototype")
public class AlertEngineInitilizer
{

	private static final Logger log = LogManager.getLogger(AlertEngineInitilizer.class);
	/**
	 * Static and written by the constructor; the private methods use it to fetch a new prototype
	 * processor bean for each stage.
	 */
	private static ApplicationContext appContext;
	@Autowired
	MaintenanceScheduleTaskManager maintenanceScheduleTaskManager;
	@Autowired
	private ConfigTransactionService configTransactionService;
	@Autowired
	private RuleTransactionService ruleTransactionService;
	@Autowired
	private LastActiveEventIdTransactionService laeIdService;
	@Autowired
	private EventProcessor processEvent;

	@Autowired
	public AlertEngineInitilizer(ApplicationContext applicationContext)
	{
		appContext = applicationContext;
	}

	/**
	 * The tr string must parse as an int, because getActiveEvents compares it with each event's
	 * numeric tr.
	 */
	public void startInitProcess(String tr) {
		initAlertEngine(tr);
	}

	private void initAlertEngine(String tr)
	{
		log.info("going to init all configurations from AlertManager to AlertEngine.");
		CompleteResponse response;
		RuleRequest rReq;
		try
		{
			ConfigRequest cfgReq = new ConfigRequest();
			cfgReq.setConfig(getConfig());
			cfgReq.setOpType((byte) 1);
			ConfigProcessor configProcessor = appContext.getBean(ConfigProcessor.class);
			log.info("Going to start global config init  thread-{}", configProcessor);
			// The request and flags must be set on the processor before applyConfig, which reads
			// them to build the response.
			configProcessor.setConfigRequest(cfgReq);
			configProcessor.setReStructureAE(false);
			configProcessor.setTr(tr);
			response = configProcessor.applyConfig();
			log.info("Init Response for Config  -{}", response);
			// A config response without data skips both the rule and event stages, although the
			// REST event clear scheduler below still starts.
			if (response.getResponseData() != null)
			{
				rReq = new RuleRequest();
				rReq.setRules(getRules());
				rReq.setOpType((short) 31);
				// With no rules, the rule processor is not called and event init runs directly
				// with the empty list. With rules, event init runs only if the rule response
				// carries data.
				if (rReq.getRules().size() > 0)
				{
					RuleProcessor ruleProcessor = appContext.getBean(RuleProcessor.class);
					log.info("Going to start Rule configuration thread-{}", ruleProcessor);
					ruleProcessor.setRuleRequest(rReq);
					ruleProcessor.setInitFlag(true);
					ruleProcessor.setTr(tr);
					CompleteResponse resonse = ruleProcessor.processRule();
					log.info("Init Response for Rule -{}", resonse);
					if (resonse.getResponseData() != null)
					{
						initEventMaintenanceReq(rReq, tr);
					}
				}
				else
				{
					log.info("No Rule available for init alert engine..");
					initEventMaintenanceReq(rReq, tr);
				}
			}
			// Runs whenever no exception escaped the stages above, even if a stage was skipped
			// because its response had no data.
			CommonThreadUtility.startRESTEventClearScheduler();
		}
		catch (AlertException e)
		{
			// Failures are only logged; the caller of startInitProcess gets no signal that
			// initialisation stopped part way.
			log.error("Exception has occured while init config", e);
		}
		catch (Exception e)
		{
			log.error("Exception has occured while init config", e);
		}
	}

	private void initEventMaintenanceReq(RuleRequest rReq, String tr)
	{
		try
		{
			CompleteResponse eventResonse;
			EventInitProcessor eventInitHelper;
			eventInitHelper = appContext.getBean(EventInitProcessor.class);
			log.info("Going to start Event init eventInitHelper thread-{}", eventInitHelper);
			// Only events whose tr equals this call's tr are handed over; the max-id list below is
			// not filtered by tr.
			eventInitHelper.setActiveEvents(getActiveEvents(tr));
			eventInitHelper.setMaxEventIds(getAllMaxIds());
			eventInitHelper.setAvailableRule(rReq.getRules());
			eventInitHelper.setTr(tr);
			eventResonse = eventInitHelper.updateActiveEvents();
			log.info("Init Response for Events -{}", eventResonse);
			if (eventResonse.getResponseData() != null)
			{
				// Holding the processor's monitor is required for notify, which would otherwise
				// throw IllegalMonitorStateException.
				if (maintenanceScheduleTaskManager != null && maintenanceScheduleTaskManager.cavScheduleProcessor != null)
					synchronized (maintenanceScheduleTaskManager.cavScheduleProcessor)
					{
						// In recovery mode 1, one thread waiting on the processor is woken.
						// Otherwise this tr is dropped from processedTr and the handler is started
						// with an add operation and a time that resetTimeWithSec derives from the
						// current time in the default zone.
						if (maintenanceScheduleTaskManager.cavScheduleProcessor.recoveryMode == 1)
							maintenanceScheduleTaskManager.cavScheduleProcessor.notify();
						else
						{
							maintenanceScheduleTaskManager.processedTr.remove(tr);
							maintenanceScheduleTaskManager.cavScheduleProcessor.startCavSchedulerProcessorHandler(CavScheduleProcessorHandlerUtility.resetTimeWithSec(System.currentTimeMillis(), TimeZone.getDefault().getID()).getTimeInMillis(), CavScheduleTaskOperationEnum.add.toString(), (byte) 1);
						}
					}
			}
		}
		catch (Exception e)
		{
			log.error("Exception has occured while init config", e);
		}
	}

	/* Get current active Events */
	private List<ActiveEvent> getActiveEvents(String tr)
	{
		// Example: with tr "3" and stored events whose tr values are 3, 5 and 3, the result holds
		// the two events with tr 3. A null event list gives an empty result.
		List<ActiveEvent> events = null;
		events = processEvent.getActiveEvents();
		List<ActiveEvent> recoveryEvents = new ArrayList<ActiveEvent>();
		try
		{
			if (events != null)
			{
				for (ActiveEvent ae : events)
				{
					// tr is parsed on each pass; a non-numeric value throws on the first event,
					// the catch logs it, and an empty list is returned.
					if (ae.getTr() == Integer.parseInt(tr))
					{
						recoveryEvents.add(ae);
					}
				}
			}
			log.debug("available events: {}", events);
		}
		catch (Exception e)
		{
			log.error("Error in getting available Events from database ", e);
		}
		log.debug("recovery events: {}", recoveryEvents);
		return recoveryEvents;
	}

	/* get all max ids of current active Event by tenet */
	private List<RuleWiseLastActiveEventId> getAllMaxIds()
	{
		// Returns every stored record without any tr filter.
		return laeIdService.getAll();
	}

	/* get all the Rule configuration. */
	private ArrayList<Rule> getRules()
	{
		// Starts as an empty list so that a PSQLException yields no rules, which leads init into
		// the "no rule" branch.
		ArrayList<Rule> rules = new ArrayList<Rule>();
		try
		{
			// Copied into a new ArrayList to match this method's ArrayList return type.
			rules = ruleTransactionService.getAllRules().stream().collect(Collectors.toCollection(ArrayList::new));
		}
		catch (PSQLException e)
		{
			log.error("Error in getting Rule configuration from database", e);
		}
		log.debug("init rules: {}", rules);
		return rules;
	}

	/* get global configuration. */
	private Config getConfig()
	{
		Config config = null;
		try
		{
			config = configTransactionService.getConfig();
		}
		catch (PSQLException e)
		{
			log.error("Error in getting global configuration from database", e);
		}
		// Reached when nothing is stored and also when the read threw PSQLException. A default
		// Config is built and saved with a context user set to a fixed name, and it is returned
		// even if saving fails.
		if (config == null)
		{
			config = new Config();
			ConfigRequest req = new ConfigRequest();
			req.setConfig(config);
			Cctx cctx = new Cctx();
			cctx.setU("Dorrerio");
			req.setCctx(cctx);
			try
			{
				configTransactionService.addConfig(req);
			}
			catch (IllegalArgumentException e)
			{
				log.error("Exception while saving default configuration in config db", e);
			}
		}
		log.debug("init Config: {}", config);
		return config;
	}
}
