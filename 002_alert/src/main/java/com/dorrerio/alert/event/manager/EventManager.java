/*
 * Routes a batch of active events to alert actions. The public takeAction first checks the global
 * enable flag, drops events whose type is switched off in the global settings (isValidEvent), then
 * groups each remaining event under its non-business-hour schedule id when the monitor returns
 * one, or else under its rule id. Each group is turned into Action objects: schedule actions and
 * mail ids, the Default_Action for rule id -2, or the rule's actions, mail ids and notifications.
 * The private takeAction then submits one ActionProvider per ActionType to a shared, lazily
 * created fixed thread pool.
 */
package com.dorrerio.alert.event.manager;

import com.dorrerio.alert.action.ActionFactory;
import com.dorrerio.alert.action.ActionProvider;
import com.dorrerio.alert.action.dto.Action;
import com.dorrerio.alert.action.dto.ActionEvent;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.Email;
import com.dorrerio.alert.action.service.ActionServiceImpl;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.service.ConfigServiceImpl;
import com.dorrerio.alert.db.monitor.NonBusinessHourMonitor;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.CommonEventInfo;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.service.RuleServiceImpl;
import com.dorrerio.schedule.task.nbh.NonBusinessHourAction;
import com.dorrerio.schedule.task.nbh.NonBusinessHourActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class EventManager {

	private static final Logger log = LogManager.getLogger(EventManager.class);

	// Executors to take action
	private static ExecutorService executor = null;

	@Autowired
	private RuleServiceImpl rsImpl;

	@Autowired
	ActionFactory factory;

	@Autowired
	private ActionServiceImpl asImpl;

	@Autowired
	private ConfigServiceImpl cfgImpl;

	@Autowired
	private NonBusinessHourMonitor nbhMonitor;

	/** This method is used to get the ExecutorService instance
	 * 
	 * @return an object of {@link ExecutorService}
	 */
	public static synchronized ExecutorService getExecutorServiceInstance(){
		// The class-level lock makes this check and the creation atomic, so concurrent callers all
		// get the same single pool.
		if(executor == null){
			String threadPoolCount = System.getProperty("thread.poolcount");
			// The thread.poolcount system property must hold a positive integer: Integer.parseInt
			// throws NumberFormatException on null or non-numeric text, and newFixedThreadPool
			// throws IllegalArgumentException below 1.
			int THREAD_POOL_COUNT = Integer.parseInt(threadPoolCount);
			executor = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
		}
		return executor;
	}

	/**
	 * This method will find the a rule id for which list of events will be there 
	 * and take action based on rule object.
	 * 
	 * @param events
	 *            {@link List} - list of events
	 */
	public void takeAction(List<ActiveEvent> events) {
		log.info("Going to take event for -{}", events);
		// Events are grouped so that every action runs once per group with all its events, not
		// once per event.
		Map<Integer, List<ActiveEvent>> ruleWiseEvents = new HashMap<>();
		Map<String, List<ActiveEvent>> nBHIdWiseEvents = new HashMap<>();

		// Fetch global configuration to check if action is enable and which event to take action for
		Config config = cfgImpl.getConfiguration().getConfig();

		log.trace("Available configuration in Database-{}", config);
		// The enable check runs before the events are checked, so with alerting disabled even a
		// null or empty list just returns.
		if(config.isEnable() == false) {
			log.warn("Alert is disable in global configuration so not taking any action");
			return;
		}

		if(events == null || events.size() == 0){
			log.warn("No events available to take action");
			return;
		}

		for (ActiveEvent event : events) {
			if (event == null) {
				continue;
			}

			// Filtering happens before grouping, so a group never holds an event whose type is
			// switched off globally.
			if(isValidEvent(event, config.getActionsEvents()) == false) {
				log.trace("Global setting is not enable for this event type. So not taking any action for event - {} ");
				continue;
			}

			String nBHId = null;
			List<ActiveEvent> activeEvents;
			// A non-null schedule id puts the event only in the schedule group; it is then never
			// handled through its rule.
			nBHId = nbhMonitor.getNonBusinessHourActionSchedById(event.getTagInfo(), event.getEt());

			// Map events with their non business hour schedule id, otherwise with their rule Id
			if (nBHId != null) {
				// The first event for an id creates the list, and later events append to that same
				// list.
				if ((activeEvents = nBHIdWiseEvents.get(nBHId)) == null) {
					activeEvents = new ArrayList<>();
					activeEvents.add(event);
					nBHIdWiseEvents.put(nBHId, activeEvents);
				} else {
					activeEvents.add(event);
					nBHIdWiseEvents.put(nBHId, activeEvents);
				}
			} else {
				if ((activeEvents = ruleWiseEvents.get(event.getRuleId())) == null) {
					activeEvents = new ArrayList<>();
					activeEvents.add(event);
					ruleWiseEvents.put(event.getRuleId(), activeEvents);
				} else {
					activeEvents.add(event);
					ruleWiseEvents.put(event.getRuleId(), activeEvents);
				}
			}
		}

		for (Map.Entry<String, List<ActiveEvent>> activeEvent : nBHIdWiseEvents.entrySet()) {
			log.error("keyyyy ----{}", activeEvent.getKey());
			NonBusinessHourAction nBHActions = nbhMonitor.getActionsAppliedById(activeEvent.getKey());
			log.error("nBHActions ----{}", nBHActions);
			// A schedule id with no action record drops all its events; they do not fall back to
			// their rule.
			if (nBHActions == null)
				continue;
			List<ActiveEvent> prEvents = activeEvent.getValue();

			if(nBHActions.getActions() != null) {
				for (NonBusinessHourActionType appliedAction : nBHActions.getActions()) {
					
					log.error("nBHIdAction ----{}", appliedAction);
					Action action = asImpl.getActionById(appliedAction.getId());
					if (action == null) {
						log.error(
								"Unable to take action becaues,No action available in database with action information - {} ",
								appliedAction);
						continue;
					}

					// Marks the name so schedule-driven runs can be told apart from rule-driven
					// runs of the same action.
					action.setName(action.getName() + " (NonBusinessHour Based Action)");

					takeAction(action, prEvents, config);
				}
			}
			if(nBHActions.getMailIds() != null) {
				for (String mailId : nBHActions.getMailIds()) {
					log.error("nBHIdMail ----{}", mailId);
					// Each mail id gets its own one-email action, so two ids submit two separate
					// tasks.
					Action action = getMailAction(mailId);
					action.setName("NonBusinessHour Based Action");
					takeAction(action, prEvents, config);

				}
			}
		}

		for (Map.Entry<Integer, List<ActiveEvent>> activeEvent : ruleWiseEvents.entrySet()) {
			int ruleId = activeEvent.getKey();
			List<ActiveEvent> prEvents = activeEvent.getValue();

			// Events without a rule get the default action
			if (ruleId == -2) {
				// Looked up by name; if it is absent, the whole rule-less group is skipped.
				Action action = asImpl.getActionByName("Default_Action");				
				if (action == null) {
					log.error("No default action available in Database");
					continue;
				}
				takeAction(action, prEvents, config);
				continue;
			}
			// scan through event object and find the actual event and with that event find the
			// rule id and fetch rule object from RuleSevice
			Rule rule = rsImpl.getRuleObjById(ruleId);
			if (rule == null) {
				log.error("No rule available in Database with rule id -  {}", ruleId);
				continue;
			}

			List<ActionType> actionNotifications = new ArrayList<>();

			ArrayList<CommonEventInfo> appliedActions = rule.getAttributes().getActions();
			for (CommonEventInfo appliedAction : appliedActions) {
				Action action = asImpl.getActionById(appliedAction.getId());

				if (action == null) {
					log.error(
							"Unable to take action becaues,No action available in database with action information - {} ",
							appliedAction);
					continue;
				}

				log.debug("Action DTO for Rule = {} ", action);
				// Type 11 entries are taken out of every rule action and merged with the rule's
				// own notifications below, so they run once per rule. For example, an action
				// holding types [1, 11] submits type 1 now and moves type 11 into the notification
				// action.
				actionNotifications.addAll(action.getActions().stream()
						.filter(actionType -> actionType.getType() == 11)
						.collect(Collectors.toList()));
				action.setActions(action.getActions().stream()
						.filter(actionType -> actionType.getType() != 11)
						.collect(Collectors.toCollection(ArrayList::new)));

				takeAction(action, prEvents, config);
			}

			// Call action if it has mails are available
			ArrayList<String> mailIds = rule.getAttributes().getMailIds();

			// Each rule mail id sends a separate email action over the same group of events.
			for (String mailId : mailIds) {
				Action action = getMailAction(mailId);
				takeAction(action, prEvents, config);
			}

			Action notificationAction = new Action();
			// Each notification entry becomes its own type 11 ActionType holding just that one
			// entry; a null notification list yields an empty list.
			List<ActionType> notifications = Optional.ofNullable(rule.getAttributes().getNotification())
					.map(notifs -> notifs.stream().map(notification -> {
						ActionType actionType = new ActionType();
						actionType.setNotification(Collections.singletonList(notification));
						actionType.setType((byte) 11);
						return actionType;
					}).collect(Collectors.toList())).orElseGet(ArrayList::new);

			log.debug("Action DTO: {} ", notifications);

			notificationAction.setActions((ArrayList<ActionType>) notifications);
			if(actionNotifications != null && !actionNotifications.isEmpty()){
				notificationAction.getActions().addAll(actionNotifications);
			}

			// If the rule has no notifications and no action had type 11 entries, one type 11
			// entry with an empty notification list is used. As a result, every rule that is found
			// submits a notification action.
			if(notificationAction.getActions().isEmpty()){
				notificationAction.setActions(getDefaultNotificationAction());
			}
			takeAction(notificationAction, prEvents, config);
		}
	}

	/**
	 * Builds the fallback notification: a single type 11 ActionType with an empty notification
	 * list.
	 */
	private ArrayList<ActionType> getDefaultNotificationAction(){
		final ArrayList<ActionType> actionTypeList = new ArrayList<>();
      
		final ActionType actionType = new ActionType();
		actionType.setNotification(Collections.emptyList());
		actionType.setType((byte) 11);
		actionTypeList.add(actionType);
		
		return actionTypeList;
	}

	private void getExtensionAction(String extension, Action action) {
		String[] extensionNameAndValue = extension.split(":");
		ActionType actionType = action.getActions().get(0);
		actionType.setType((byte) 11);
		actionType.setExtensionName(extensionNameAndValue[0]);

		if(extensionNameAndValue.length > 1 && extensionNameAndValue[1] != null) {
			if(actionType.getExtensionKeys() == null) {
				actionType.setExtensionKeys( new ArrayList<>());
			}
			actionType.getExtensionKeys().add(extensionNameAndValue[1]);
		}		
	}


	/**
	 * This method will take action 
	 * @param action
	 * @param prEvents
	 * @param config
	 */
	private void takeAction(Action action, List<ActiveEvent> prEvents, Config config) {
		// An exception from the factory or from creating the pool ends the loop for this action
		// only. It is logged, and the caller moves on to its next action or group.
		try {
			// Generate first action object and execute
			for (ActionType actionType : action.getActions()) {
				// The factory returns null for types it cannot serve; those are skipped and the
				// others still run.
				ActionProvider actionProvider = factory.getAction(prEvents, config, actionType, action.getName());
				if (actionProvider == null) {
					continue;
				}

				ExecutorService executor = EventManager.getExecutorServiceInstance();
				// Submission is asynchronous and the Future is discarded, so failures inside a
				// provider never reach this method.
				executor.submit(actionProvider);
			}
		} catch (Exception e) {
			log.error("Exception e: {}", e);
		}
	}

	/**
	 * This method will prepare the Action object for mail with default format
	 * 
	 * @param mailId
	 *            {@link String} - mail id to be set in the action object
	 * @return Action {@link Action} - object
	 */
	private Action getMailAction(String mailId) {
		// Builds a type 1 email action with the $SEVERITY/$SUBJECT subject template. Its name is
		// left unset, and schedule callers set one afterwards.
		Action action = new Action();
		ArrayList<ActionType> actionTypeList = new ArrayList<>();
		ActionType actionType = new ActionType();
		actionType.setType((byte) 1);

		Email email = new Email();
		email.setReceiver(mailId);
		email.setSubject("$SEVERITY : Alert for one of the severely affected Subject '$SUBJECT'");

		actionType.setEmail(email);
		actionTypeList.add(actionType);
		action.setActions(actionTypeList);
		return action;
	}

	/**
	 * Checks whether the global action settings allow taking action for this event.
	 * 
	 * @param e
	 * @param ae
	 * @return true if action should be taken for the event
	 */
	private boolean isValidEvent( ActiveEvent e, ActionEvent ae) {
		// Without event settings in the global config, every event is rejected.
		if(ae == null) {
			return false;
		}

		// Reason codes 6 to 12 are checked first, each gated by its own flag whatever the
		// severity.
		if(e.getReason() == 6) {
			return ae.isDeleteRule();
		}

		if(e.getReason() == 7) {
			return ae.isUpdateRule();
		} 

		if(e.getReason() == 8) {
			return ae.isDisableRule();
		}

		if(e.getReason() == 9) {
			return ae.isForceClear();
		}

		if(e.getReason() == 10) {
			return ae.isEndMaintenance();
		}

		if(e.getReason() == 11) {
			return ae.isEndRuleSchedule();
		}

		if(e.getReason() == 12) {
			return ae.isEndConfig();
		}

		// Severity 4 is checked before reason 2 and before any severity change, so such an event
		// depends only on the info flag.
		if(e.getSeverity() == 4) {
			return ae.isInfo();
		}

		if(e.getReason() == 2) {
			return ae.isContinuousEvent();
		}

		// A rise in severity is allowed only for listed pairs. For example, 0→2 needs
		// isStartedMajor and 1→3 needs isMinorToCritical, while an unlisted pair such as 0→4
		// returns false.
		if (e.getPrevSeverity() < e.getSeverity()) {
			return (e.getPrevSeverity() == 0 && ((e.getSeverity() == 1 && ae.isStartedMinor()) 
					|| (e.getSeverity() == 2 && ae.isStartedMajor()) 
					|| (e.getSeverity() == 3 && ae.isStartedCritical())))
					|| (e.getPrevSeverity() == 1 && e.getSeverity() == 2 && ae.isMinorToMajor())
					|| (e.getPrevSeverity() == 1 && e.getSeverity() == 3 && ae.isMinorToCritical())
					|| (e.getPrevSeverity() == 2 && e.getSeverity() == 3 && ae.isMajorToCritical());  

		}

		// A fall in severity works the same way. For example, 3→0 needs isEndedCritical and 3→1
		// needs isCriticalToMinor.
		if(e.getPrevSeverity() > e.getSeverity()) {
			return (e.getSeverity() == 0 && ((e.getPrevSeverity() == 1 && ae.isEndedMinor()) 
					|| (e.getPrevSeverity() == 2 && ae.isEndedMajor()) 
					|| (e.getPrevSeverity() == 3 && ae.isEndedCritical())))
					|| (e.getPrevSeverity() == 2 && e.getSeverity() == 1 && ae.isMajorToMinor())
					|| (e.getPrevSeverity() == 3 && e.getSeverity() == 1 && ae.isCriticalToMinor())
					|| (e.getPrevSeverity() == 3 && e.getSeverity() == 2 && ae.isCriticalToMajor());
		}
		
		// Equal severities with none of the reasons above are never acted on.
		return false;
	}
}
