package com.dorrerio.alert.event.processor;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.db.monitor.NonBusinessHourMonitor;
import com.dorrerio.alert.event.dto.AEResponseEvent;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventConditions;
import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.alert.event.manager.EventManager;
import com.dorrerio.alert.event.service.EventTransactionService;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.event.service.LastActiveEventIdTransactionService;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.rule.dto.CommonEventInfo;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.MetricInfoAlert;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.Severity;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.rule.service.RuleServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventProcessor {
	
	private static final Logger log = LogManager.getLogger(EventProcessor.class);
	
	/**
	 * This name is placed in force-clear messages.
	 */
	public static String userName = "alertuser";

	@Autowired
	private RuleServiceImpl ruleServiceImpl;

	@Autowired
	private EventTransactionService etService;

	@Autowired
	private HistoryEventTransactionService hetService;

	@Autowired
	private LastActiveEventIdTransactionService laeIdService;
	
	@Autowired
	private EventManager eventManager;
	
	@Autowired
	private NonBusinessHourMonitor nbhMonitor;

	/**
	 * Process AlertEngine Response event
	 * 
	 * @param res
	 */
	public void processEvent(CompleteResponse res) {

		log.debug("Going to generate and store in DB for event - {}", res);
		// Only the first rule returned for the id is used. A null list leaves rule null, and
		// createEvent then skips every alert.
		ArrayList<Rule> rules = ruleServiceImpl.getRuleById(res.getResponseEvent().getRuleId()).getRules();
		Rule rule = null;

		if (rules != null) {
			rule = rules.get(0);
		}

		// Alerts with severity zero are never turned into events here, and neither is any alert
		// when rule is null. The returned list can therefore be empty.
		List<ActiveEvent> events = createEvent(res, rule);

		if (events == null) {
			log.error("Not able to generate alert for the AlertEngine response - ", res);
			return;
		}

		List<EventHistory> hEvents = new ArrayList<EventHistory>();
		for (int i = 0; i < events.size(); i++) {
			try {
				ActiveEvent event = events.get(i);

			log.trace("Event got from AlertEngine- {}", event);
			ActiveEvent oldEvent = getEventById(event.getActiveId(), event.getRuleId());
			log.trace("Old event available in database - {}", oldEvent);

			// If old latest alert is not available means we need to add
			if (oldEvent == null) {
				event.setUst(event.getSt()); // initially both in first time
				event.setSt(event.getSt());
				addEvent(event);
				//update new max activeID
				updateAndSaveMaxAlertId(event);
			} else { // here we need to check new and old generation and based on this
						// event need to avoid proceessing
				if (event.getEt() < oldEvent.getEt()) { // old latest alert is newer than currently generating alert

					log.error(
							"Getting Active Alert generation time is less than old latest active alert , "
									+ "so not going to process for this which having generation time  = {} and old Active Alert Event generation time = {}",
							event.getEt(), oldEvent.getEt());
					// An alert older than the stored one never touches the active table but is
					// still written to history. The continue below keeps it from being added a
					// second time at the end of the loop.
					hEvents.add(CommonUtility.getEventHistoryfromEvents(event)); 
				
					continue;
					
				} else {

					// ust marks the last severity change. If the stored row has severity 2 and ust
					// 1000, a new severity 3 with et 1500 gives ust 1500, while a repeat of
					// severity 2 keeps ust 1000.
					if (event.getSeverity() != oldEvent.getSeverity()) {
						event.setUst(event.getEt());
					} else {
						event.setUst(oldEvent.getUst());
					}
					if (log.isDebugEnabled()) {
						log.debug(" old event st ={} and et ={} , New event st={} and et ={} ", oldEvent.getSt(),
								oldEvent.getEt(), event.getSt(), event.getEt());
					}
					// Start time and row id come from the stored row, so the update hits the same
					// record and the alert keeps its original start.
					event.setSt(oldEvent.getSt());
					event.setId(oldEvent.getId());
					updateEvent(event);
				}
				
			}
			hEvents.add(CommonUtility.getEventHistoryfromEvents(event));

			} catch (Exception  e) {
				log.error("Exception-",e);
			}
		}

		// This second pass over the same alerts handles severity zero, the ending of an alert,
		// which createEvent skips.
		for (AEResponseEvent aeEvents : res.getResponseEvent().getAlerts()) {
			
			try {
			if (aeEvents.getSeverity() == 0) {

				// Do not delete/update event for reason 9
				if (aeEvents.getReason() == 9)
					continue;
				log.debug("aeEvents got from AlertEngine- {}", aeEvents);
				// The stored row is read before the delete so that its fields can be carried into
				// the clearing history record. With no stored row, the clear produces no history
				// and no action.
				ActiveEvent oldEvent = getEventById(aeEvents.getAlertId(), res.getResponseEvent().getRuleId());
				log.debug("Old event available in database - {}", oldEvent);
				// delete active event by alert id
				deleteActiveEventById(aeEvents.getAlertId(), res.getResponseEvent().getRuleId());
				if (oldEvent != null) {

					if (aeEvents.getSeverity() != oldEvent.getSeverity()) {

						oldEvent.setUst(aeEvents.getEt());
						log.trace("Ended event et- {}", oldEvent.getUst());
					}
					// The stored severity must be read here, before line 159 overwrites it with
					// zero, because the current value is labelled by the condition of the severity
					// being cleared.
					oldEvent.setCurrentValue(CommonUtility.updateMetricNameBasedOnCondition(oldEvent.getSeverity(),
							rule == null ? null : rule.getAttributes(), aeEvents.getCurrentValue()));
					oldEvent.setSeverity(aeEvents.getSeverity());
					oldEvent.setPrevSeverity(aeEvents.getPrevSeverity());
					oldEvent.setReason(aeEvents.getReason());
					oldEvent.setEt(aeEvents.getEt());
					oldEvent.setEventType("System Event");
					if (rule != null)
						oldEvent.setMetrics(updateMetricsInformation(rule, aeEvents.getMetric()));
					// Cleared events are appended to the same list, so the event manager also sees
					// clears, and the last element used for the business-hour check may be a
					// cleared event.
					events.add(oldEvent);
					// add event in history database
					hEvents.add(CommonUtility.getEventHistoryfromEvents(oldEvent));
				}
			}
			} catch (Exception  e) {
				log.error("Exception-",e);
			}
			
		}

	
		// History for the whole batch is written in one call, after both passes.
		addAllEventHistory(hEvents);
		//based on events timestamp update current not Business Hour state
		if(nbhMonitor.nWBHMap!=null && events.size()>0) {
		nbhMonitor.handleChange(null, events.get(events.size()-1).getEt());
		}
		
		//Based on Severity send action for event 
		submitActionsForExecution(events);
		
		
	}

	/**
	 * Store the active id of the event as last active id of its rule in database
	 * @param event
	 */
	private synchronized void updateAndSaveMaxAlertId(ActiveEvent event) {
		log.debug("RuleWiseLastActiveEventId for RuleId - {}, ActiveId - {}",event.getRuleId(),event.getActiveId());
		// The row is keyed by rule id and active id. A missing row is created, and an existing one
		// is rewritten with the same active id.
		RuleWiseLastActiveEventId oldIdObj = laeIdService.getByRuleIdAndActiveId(event.getRuleId(),event.getActiveId());
		log.debug("RuleWiseLastActiveEventId available in database - {}",oldIdObj);
		if(oldIdObj == null) {
			RuleWiseLastActiveEventId newIdObj = new RuleWiseLastActiveEventId();
			newIdObj.setActiveId(event.getActiveId());
			newIdObj.setRuleId(event.getRuleId());
			laeIdService.updateActiveId(newIdObj);
		}else {
			oldIdObj.setActiveId(event.getActiveId());
			laeIdService.updateActiveId(oldIdObj);
		}
	}

	/**
	 * Update event state on rule change
	 * 
	 * @param ruleId
	 * @param opType
	 */
	public synchronized void updateEventStateOnRuleChange(int ruleId, short opType) {

		List<ActiveEvent> activeEvents = getAllEventsByRuleId(ruleId);
		List<EventHistory> hEvents = new ArrayList<EventHistory>();
		for (ActiveEvent event : activeEvents) {
			// delete active event by alert id
			deleteActiveEventById(event.getActiveId(), ruleId);
			if (event != null) {
				// The previous severity is saved before zeroing, so the history record shows which
				// severity was cleared.
				event.setPrevSeverity(event.getSeverity());
				event.setSeverity((byte) 0);
				// Set reason based on operation type
				if (opType == 32) {
					event.setReason((byte) 7);
				} else if (opType == 34) {
					event.setReason((byte) 8);
				} else if (opType == 35) {
					event.setReason((byte) 6);
				}

				event.setEventType("System Event");
				hEvents.add(CommonUtility.getEventHistoryfromEvents(event));
			}
		}
		// add events in history database
		addAllEventHistory(hEvents);
	}

	/**
	 * Clear active events of a rule
	 * 
	 * @param ruleId
	 * @param opType
	 * @param clearTime
	 */
	public synchronized void updateRESTEvents(int ruleId, short opType, long clearTime) {

		List<ActiveEvent> activeEvents = getAllEventsByRuleId(ruleId);
		List<EventHistory> hEvents = new ArrayList<EventHistory>();
		long curTime = System.currentTimeMillis();
		for (ActiveEvent event : activeEvents) {
			// clear all events when clearTime is zero, otherwise only events
			// which ended at least clearTime ago
			if (clearTime == 0 || (curTime - event.getEt()) >= clearTime) {
				// delete active event by alert id
				deleteActiveEventById(event.getActiveId(), ruleId);
				if (event != null) {
					event.setPrevSeverity(event.getSeverity());
					event.setSeverity((byte) 0);
					// Set reason based on operation type
					if (opType == 2) {
						event.setEt(curTime);
						event.setUst(curTime);
						event.setReason((byte) 5);
						event.setMsg(event.getMsg() + "-cleared REST events as per global config");
					}

					hEvents.add(CommonUtility.getEventHistoryfromEvents(event));
				}
			}
		}
		addAllEventHistory(hEvents);
	}
	
	/**
	 * Send events to event manager for taking action
	 * @param events
	 */
	private void submitActionsForExecution(List<ActiveEvent> events) {
		eventManager.takeAction(events);
	}

	/**
	 * Create events from alert engine response based on rule, event conditions
	 * and severity
	 * 
	 * @param res
	 * @param rule
	 * @return
	 */
	private List<ActiveEvent> createEvent(CompleteResponse res, Rule rule) {

		List<ActiveEvent> events = new ArrayList<>();
		
		for (AEResponseEvent aeEvents : res.getResponseEvent().getAlerts()) {
			try {

			// If Severity receive as ZERO then no need to process further
			if (aeEvents.getSeverity() == 0) {
				continue;
			}

			// if Rule is null at that time
			if (rule == null) {
				continue;
			}

		
			ActiveEvent e = new ActiveEvent();
			e.setActiveId(aeEvents.getAlertId());
			e.setTr(res.getResponseEvent().getTr());
			e.setRuleId(res.getResponseEvent().getRuleId());
			e.setRuleName(rule.getName());
			e.setLevel(rule.getAttributes().getLevel());
			e.setConditionType(rule.getAttributes().getConditionType());
			e.setMsg(rule.getAttributes().getMessage());
			e.setDescription(rule.getAttributes().getDescription());
			e.setRecomendation(rule.getAttributes().getRecommendation());
			e.setSt(aeEvents.getSt());
			e.setEt(aeEvents.getEt());
			e.setReason(aeEvents.getReason());
			e.setSeverity(aeEvents.getSeverity());
			e.setPrevSeverity(aeEvents.getPrevSeverity());

			e.setState(e.getSeverity() == 0 ? (byte) 5 : (byte) 1);
			e.setType(e.getSeverity() == 4 ? (byte) 0 : (byte) 1);

			if (aeEvents.getSeverity() != 5)
				e.setCurrentValue(CommonUtility.updateMetricNameBasedOnCondition(aeEvents.getSeverity(),
						rule.getAttributes(), aeEvents.getCurrentValue()));
			// get tags and common level subject
			e.setrTags(rule.getAttributes().getTags());
			e.setCommonSubject(CommonUtility.getCommonLevelSubject(aeEvents.getMetric(), rule));

			log.debug("alert metric info - {}", aeEvents.getMetric());

			// tag info of common level subject
			String subTag = CommonUtility.getTagInfo(e.getCommonSubject().getTags());

			// append hierarchy in subTag with ; char
			Map<String, String> tagsMap = CommonUtility.getTagsMap(aeEvents.getMetric(), null);
			// Map.toString braces are stripped and a ';' prefix added, so {tier=A, host=B} becomes
			// ";tier=A, host=B".
			String gtagsStr = "";
			if (tagsMap != null && !tagsMap.isEmpty()) {
				gtagsStr = tagsMap.toString();
				gtagsStr = ";" + gtagsStr.substring(1, gtagsStr.length() - 1);
			}

			subTag += gtagsStr;

			e.setTagInfo(subTag);

			// add rule tag here
			e.setRuleTags(updateRuleTags(rule.getAttributes().getRuleTags()));

			e.setMetrics(updateMetricsInformation(rule, aeEvents.getMetric()));
			// add condition information
			if (aeEvents.getSeverity() != 5)
				e.setConditions(getConditionInfo(rule, aeEvents.getSeverity(), aeEvents.getConditions()));
			e.setRuleInfo(aeEvents.getRuleInfo());
			e.setEventType("System Event");
			events.add(e);
			} catch (Exception e) {
				log.error("Error occure event handling:", e);
			}
		}

		return events;
	}

	/**
	 * Generate info event for each rule and add it in history database
	 * @param rules
	 * @param type
	 * @param message
	 */
	public void createRuleInfoEvent(ArrayList<Rule> rules, byte type, String message) {
		List<ActiveEvent> events = new ArrayList<>();
		List<EventHistory> hEvents = new ArrayList<EventHistory>();
		for (Rule rule : rules) {
			ActiveEvent event = getInfoEvent(type, message);
			event.setRuleId(rule.getId());
			event.setRuleName(rule.getName());
			event.setLevel(rule.getAttributes().getLevel());
			event.setConditionType(rule.getAttributes().getConditionType());
			events.add(event);
			hEvents.add(CommonUtility.getEventHistoryfromEvents(event));
		}
		// add events in history database
		if (events.size() > 0)
			addAllEventHistory(hEvents);
	}

	/**
	 * adding default subject for info event
	 * @param event
	 */
	private void addDefaultSubject(ActiveEvent event) {
		Subject subject = new Subject();
		ArrayList<HierarchyInfo> tags = new ArrayList<HierarchyInfo>();
		HierarchyInfo hInfo = new HierarchyInfo();
		hInfo.setKey("Tier");
		hInfo.setValue("Default");
		tags.add(hInfo);
		subject.setTags(tags);
		event.setCommonSubject(subject);
	}

	/**
	 * Create Info Event and add it in history database
	 * 
	 * @param type
	 * @param message
	 */
	public void createInfoEvent(byte type, String message) {
		ActiveEvent event = getInfoEvent(type, message);
		// add event in history database
		addEventHistory(CommonUtility.getEventHistoryfromEvents(event));
	}

	/**
	 * Get Info Event
	 * 
	 * @param type
	 * @param message
	 * @return
	 */
	private ActiveEvent getInfoEvent(byte type, String message) {
		ActiveEvent event = new ActiveEvent();
		CommonUtility.setAlertIdForInfoEvent(event);
		event.setRuleName("NA");
		event.setType(type);
		// Info events carry fixed state 2, reason 5 and severity 4, and get the default Tier
		// subject.
		event.setState((byte) 2);
		event.setReason((byte) 5); 
		event.setSeverity((byte) 4);
		// Start and end come from two separate clock reads, so end can be slightly later than
		// start.
		event.setSt(CommonUtility.currentUTCTimeStamp());
		event.setEt(CommonUtility.currentUTCTimeStamp());
		event.setMsg(message);
		event.setMetrics(new ArrayList<>());
		event.setEventType("System Event");
		addDefaultSubject(event);
		return event;
	}

	
	/**
	 * Delete forcefully user request active event in database and update Force clear history
	 * @param events
	 */
	public void forceClearEvent(List<ActiveEvent> events) {
		log.debug("FORCE CLEAR events --- {}", events);
		// The message uses the shared static userName, not a per-request user.
    	//add events in history database
  		addAllEventHistory(clearActiveEvents(events, "Cleared forcefully by user "+userName, (byte) 9));
  		submitActionsForExecution(events);
	}

	/**
	 * Delete active events in database, those of rule id -2 excepted, and return their history,
	 * ended now with the message and reason given
	 */
	public List<EventHistory> clearActiveEvents(List<ActiveEvent> events, String msg, byte reason) {
		List<EventHistory>hEvents = new ArrayList<EventHistory>();
		// One timestamp is shared by every event cleared in this call.
		long forceClearTime = CommonUtility.currentUTCTimeStamp();
		for(ActiveEvent aeEvent : events) {
			//skip events with rule id -2
			if(aeEvent.getRuleId() == -2) {
				continue;
			}
	  		//delete active event by alert id
    		deleteActiveEventById(aeEvent.getActiveId(), aeEvent.getRuleId());
    			aeEvent.setMsg(msg);
    			aeEvent.setPrevSeverity(aeEvent.getSeverity());
    			aeEvent.setSeverity((byte)0);
    			aeEvent.setEventType("System Event");
    			aeEvent.setReason(reason);
    			aeEvent.setEt(forceClearTime);
    		
    		hEvents.add(CommonUtility.getEventHistoryfromEvents(aeEvent));
		}
		return hEvents;
	}
 
	/**
	 * Getting condition part by matching with rule severity id and will return common
	 * all related and matching name condition
	 * 
	 * @param rule
	 * @param resSeverity
	 * @param resConditions
	 * @return
	 */
	private EventConditions getConditionInfo(Rule rule, int resSeverity, ArrayList<CommonEventInfo> resConditions) {

		EventConditions conditions = new EventConditions();

		Set<String> resConditionsSet = resConditions.stream().map(con -> new String(con.getName()))
				.collect(Collectors.toSet());

		ArrayList<Severity> ruleSeverity = rule.getAttributes().getSeverity();
		Severity severity = null;

		// The first rule severity with a matching id is taken. Its conditions are then narrowed to
		// the names present in the response.
		for (Severity rSeverity : ruleSeverity) {
			if (rSeverity.getId() == resSeverity) {
				severity = rSeverity;
				break;
			}
		}
		List<Condition> list = severity.getConditionList().stream()
		                               .filter(acct -> resConditionsSet.contains(acct.getName()))
		                               .collect(Collectors.toList());	
		
		ArrayList<Condition> cList = list.stream()
	            .collect(Collectors.toCollection(ArrayList::new));	       
		
		conditions.setCondition(severity.getCondition());
		conditions.setConditionList(cList);

		return conditions;

	}

	/**
	 * Set measure of each metric from the rule metric with the same name
	 * and replace NaN values with -1
	 * @param rule
	 * @param metrices
	 * @return
	 */
	private ArrayList<Metric> updateMetricsInformation(Rule rule, ArrayList<Metric> metrices) {

		for (int i = 0; i < metrices.size(); i++) {
			Metric metric = metrices.get(i);
			List<MetricInfoAlert> listMetric = rule.getAttributes().getMetric().stream()
                    .filter(m -> m.getName().equals(metric.getName())) // keep rule metrics with the same name
                    .collect(Collectors.toList());
			// Each response metric needs a rule metric of the same name. The first match supplies
			// the measure. Metrics are changed in place, and the same list is returned.
			metric.setMeasure(listMetric.get(0).getMeasure());
			
			// NaN values are stored as -1.
			if (Double.isNaN(metric.getValue())) {
				metric.setValue(-1);                      
			}
		}
		return metrices;
	}
	
	
	
	/**
	 * Returns null, not an empty list, when no rule tag has the form key=value.
	 */
	private ArrayList<HierarchyInfo> updateRuleTags(List<String> ruleTags) {
		ArrayList<HierarchyInfo> gTags = null;
		
		if (ruleTags != null && ruleTags.size() > 0) {
			for (int i = 0; i < ruleTags.size(); i++) {
				String tag = ruleTags.get(i);
				if(tag != null && tag.contains("=")) {
					if (gTags == null)
						gTags = new ArrayList<HierarchyInfo>();
					
					// Only the first two parts of the split are used, so "a=b=c" gives key a and
					// value b. Tags without '=' are skipped.
					String[] tagArr = tag.split("=", -1);
					HierarchyInfo info = new HierarchyInfo();
					info.setKey(tagArr[0]);
					info.setValue(tagArr[1]);
					info.setMode((byte) 3); // this for rule tag
					gTags.add(info);
				}
			}
		}
	
		return gTags;
	}

	// DB Transaction -----x----------------------------

	private synchronized void addEvent(ActiveEvent event) {
		try {
			log.info("Going to add event in Database-{},----{}", event, etService);
			event = etService.addEvent(event);
			log.info("added event in Database-{},----{}", event);
		} catch (PSQLException e) {
			log.error("Error in adding event in database-{}", e);
		}catch(Exception e) {
			log.error("Exception in adding event in database-{}", e);
		}
	}

	private synchronized void addAllEvent(List<ActiveEvent> events) {
		try {
			log.info("Going to add events in database-{},----{}", events, etService);
			etService.addAllEvents(events);
		} catch (PSQLException e) {
			log.error("Error in adding event in database-{}", e);
		}
	}

	private synchronized void addEventHistory(EventHistory event) {
		try {
			log.info("Going to add event in history database-{},----{}", event, etService);
			hetService.addEvent(event);
		} catch (PSQLException e) {
			log.error("Error in adding event in history database-{}", e);
		}
	}

	private synchronized void addAllEventHistory(List<EventHistory> events) {
		try {
			log.info("Going to add event in history database-{},----{}", events, etService);
			hetService.addAllEvents(events);
		} catch (PSQLException e) {
			log.error("Error in adding event in history database-{}", e);
		}
	}

	private synchronized void updateEvent(ActiveEvent event) {
		try {
			log.info("Going to Update event in database-{}", event);
			etService.updateEvent(event);
		} catch (PSQLException e) {
			log.error("Error in updating event in database-{}", e);
		}

	}

	/**
	 * Returns null when no row exists. A PSQLException from the query is rethrown unchecked, so
	 * processEvent skips that alert instead of taking the insert path.
	 */
	private ActiveEvent getEventById(long id, int ruleId) {
		ActiveEvent event = null;
		try {
			log.info("Going to get event from Database for event id-{} and ruleId-{}", id, ruleId);
			event = etService.getEventByActiveIdAndRuleId(id,ruleId);
		} catch (PSQLException e) {
			log.error("Error in getting event from database-{}", e);
			throw new IllegalStateException(e);
		}
		return event;
	}

	private List<ActiveEvent> getAllEventsByRuleId(int ruleId) {
		List<ActiveEvent> event = null;
		try {
			log.info("Going to get event from Database for ruleId-{}", ruleId);
			event = etService.getAllEventByRuleId(ruleId);
		} catch (PSQLException e) {
			log.error("Error in getting event from database-{}", e);
		}
		return event;
	}

	/**
	 * A failed delete is only logged. Callers still build history for that event.
	 */
	private void deleteActiveEventById(long activeId, int ruleId) {
		try {
			log.info("Going to delete event from Database for event id -{} - RuleId-{}", activeId, ruleId);
			etService.deleteEventByActiveIdAndRuleId(activeId, ruleId);
		} catch (PSQLException e) {
			log.error("Errot while deleting event from Database for event id {} - {} ", activeId, ruleId);
		}
	}
	
	private void deleteActiveEventsByTr(String tr) {
		try {
			etService.deleteEventByTr(Integer.parseInt(tr));
		} catch (PSQLException e) {
			log.error("Errot while deleting events from Database for tr - {} ", tr);
		}
	}

	public List<ActiveEvent> getActiveEvents() {
		List<ActiveEvent> events = null;
		try {
			log.info("Going to get events from database");
			events = etService.getAllActiveEvent();
		} catch (PSQLException e) {
			log.error("Error while getting events from database", e);
		}
		return events;
	}

}
