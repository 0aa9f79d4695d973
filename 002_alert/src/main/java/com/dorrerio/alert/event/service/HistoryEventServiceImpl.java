/*
 * Wraps event-history queries from HistoryEventTransactionService into EventHistoryResponse
 * objects that carry events, counts and a Status. Each query method follows one pattern. It builds
 * an empty response and calls the transaction service inside try. On any exception it logs and
 * returns early with a 500/150 Status holding the exception message; otherwise it sets the events
 * or counter and a 200 status. getEndTimeByID instead returns a plain map, resolving an end time
 * for each composite id string and falling back to the current clock.
 */
package com.dorrerio.alert.event.service;

import com.dorrerio.alert.common.EventUtility;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.history.dto.EventHistoryRequest;
import com.dorrerio.alert.history.dto.EventHistoryResponse;
import com.dorrerio.common.dto.Status;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class HistoryEventServiceImpl {
	private static Logger log = LogManager.getLogger(HistoryEventServiceImpl.class);

	/**
	 * Every method reads through this injected service, so the class works only when Spring
	 * creates it and fills this field.
	 */
	@Autowired
	private HistoryEventTransactionService hetService;
	
	/**
	 * The int id is widened to long for the lookup. When no row has this id, the transaction
	 * service throws, so the caller gets the 500 status rather than a null event.
	 */
	public EventHistoryResponse getEventById(int id) {
		EventHistoryResponse res = new EventHistoryResponse();
		EventHistory event = null;
		try {
			event = hetService.getEventById(id);
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		// Arrays.asList gives a fixed-size one-element list, so code receiving this response
		// cannot add to its events list.
		res.setEvents(Arrays.asList(event));
		res.setStatus(
				new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("Event for id {} is- {}", id, res);
		return res;
	}
	
	/**
	 * Only the first row matching tr, et, activeId and ruleId is returned. An empty match makes
	 * the lookup throw, which produces the 500 status.
	 */
	public EventHistoryResponse getEventByTrAndEtAndActiveIdAndRuleId(ActiveEvent activeEvent) {
		EventHistoryResponse res = new EventHistoryResponse();
		EventHistory event = null;
		try {
			event = hetService.getEventByTrAndEtAndActiveIdAndRuleId(activeEvent);
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		res.setEvents(Arrays.asList(event));
		res.setStatus(
				new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("Event is- {}", res);
		return res;
	}

	/**
	 * Fetches every history row for the request's tr. getAllEventsData runs the same query and
	 * builds the same response.
	 */
	public EventHistoryResponse getAllEvents(EventHistoryRequest historyReq) {
		EventHistoryResponse res = new EventHistoryResponse();
		List<EventHistory> historyEvents = null;
		try {
			historyEvents = hetService.getAllEventByTr(historyReq.getTr());
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		res.setEvents(historyEvents);
		res.setStatus(
				new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("History events are- {}", res);
		return res;
	}

	public EventHistoryResponse getAllEventsData(EventHistoryRequest historyReq) {
		EventHistoryResponse res = new EventHistoryResponse();
		List<EventHistory> historyEvents = null;
		try {
			historyEvents = hetService.getAllEventByTr(historyReq.getTr());
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		res.setEvents(historyEvents);
		res.setStatus(
				new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("History events are- {}", res);
		return res;
	}

	/**
	 * Runs the same tr query as getAllEvents but returns only the counts from
	 * EventUtility.getHistoryEventCounts, not the events themselves.
	 */
	public EventHistoryResponse getAllEventsCounter(EventHistoryRequest historyReq) {
		EventHistoryResponse res = new EventHistoryResponse();
		List<EventHistory> historyEvents = null;
		try {
			historyEvents = hetService.getAllEventByTr(historyReq.getTr());
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		// A null list leaves both counter and status unset, so the response goes back with no
		// status at all.
		if (historyEvents != null) {
			res.setCounter(EventUtility.getHistoryEventCounts(historyEvents));
			res.setStatus(new Status(200, 0, "All alerts",
					"All available active alerts"));
		}
		log.debug("History events are- {}", res);
		return res;
	}

	
	/**
	 * Narrows the history query to one tr and one severity value and returns the rows.
	 */
	public EventHistoryResponse getAllEventsDataUsingSeverity(EventHistoryRequest historyReq,byte severity) {
		EventHistoryResponse res = new EventHistoryResponse();
		List<EventHistory> activeEvents = null;
		try {
			activeEvents = hetService.getEventByTrBySeverity(historyReq.getTr(),severity);
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		res.setEvents(activeEvents);
		res.setStatus(
				new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("History events are- {}", res);
		return res;

	}
	/**
	 * Counts the rows for one tr and severity; as in getAllEventsCounter, a null list leaves the
	 * status unset.
	 */
	public EventHistoryResponse getAllEventsCounterUsingSeverity(EventHistoryRequest historyReq,byte severity) {
		EventHistoryResponse res = new EventHistoryResponse();
		List<EventHistory> historyEvents = null;
		try {
			historyEvents = hetService.getEventByTrBySeverity(historyReq.getTr(),severity);
		} catch (Exception e) {
			log.error("Unable to get active events from Database", e);
			res.setStatus(new Status(500, 150,
					"Unable to get active events from Database", e.getMessage()));
			return res;
		}
		if (historyEvents != null) {
			res.setCounter(EventUtility.getHistoryEventCounts(historyEvents));
			res.setStatus(new Status(200, 0, "All alerts",
					"All available active alerts"));
		}
		log.debug("History events are- {}", res);
		return res;
	}
	
	/**
	 * The failure status here carries a fixed message instead of the exception text, and success
	 * uses sub-code 50. Both counter and events are set, so the caller gets the list and its
	 * counts in one response.
	 */
	public EventHistoryResponse getFilteredEvents(EventHistoryRequest req) {
		EventHistoryResponse res = new EventHistoryResponse();
		List<EventHistory> activeEvents = null;
		
		try {
			activeEvents = hetService.filterByCriteria(req.getTr(), req.getEventQuery());
		} catch (Exception e) {
			log.error("Not able to get filtered Events",e);
			res.setStatus(new Status(500, 150, "Filtered Events", "Not able to get filtered Events."));
			return res;
		}
		if(activeEvents != null) {
			res.setCounter(EventUtility.getHistoryEventCounts(activeEvents));
		}
		res.setEvents(activeEvents);
		res.setStatus(new Status(200, 50, "Filtered Event(s) loaded successfully", "All available events in database based of given filter"));
		log.debug("Events are- {}",res);
		return res;
	}

	/**
	 * This method is used to get the end time of each ended rule.
	 * 
	 * For each id the method makes a request to the database and takes the end
	 * time of the matching ended event; if none is found, the current time is
	 * used.
	 * 
	 * @param idSet -> ids of the ended rules, each in the form
	 *              activeId_ruleId_startTime.
	 * @return -> map of end time with the id as key and end time as value.
	 */
	public Map<String, Long> getEndTimeByID(Set<String> idSet) {
		Map<String, Long> idTimeMap = new HashMap<>(); //map of all the updated endtime
		List<EventHistory> historyEvent = null;

		log.debug("ID sets: {}", idSet);
		for (String id : idSet) {
			try {
				// Each id must split on underscores into at least three numeric parts. For
				// "12_3_1700" this gives active id 12, rule id 3 and start time 1700; a missing
				// part or a non-number throws and is caught below.
				long active_id = Long.parseLong(id.split("_")[0]);
				int rule_id = Integer.parseInt(id.split("_")[1]);
				long st = Long.parseLong(id.split("_")[2]);

				long sTime = System.currentTimeMillis();
				historyEvent = hetService.getEndedEventByIdAndRuleIDAndSt(active_id, rule_id, st);
				log.debug("history Event et : {} and Time to get data from db is : {}", historyEvent,
						(System.currentTimeMillis() - sTime));

				// With no matching row the end time is taken as now, so each id that parses still
				// gets an entry.
				if (historyEvent == null || historyEvent.size() == 0) {
					idTimeMap.put(id, System.currentTimeMillis());
					continue;
				}
				// When several rows match, only the first row's et is used.
				idTimeMap.put(id, historyEvent.get(0).getEt());
			}  catch (Exception e) {
				log.error("Exception while getting ended alerts from PSQL for id {} -- ", id, e);
			}
		}

		return idTimeMap;
	}

}
