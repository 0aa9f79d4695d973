/*
 * Serves active alert events kept by the event transaction service and wraps each result in an
 * EventResponse or Events object carrying a Status. The read methods fetch all, per-tr,
 * per-severity or time-bounded events, usually add severity counters from EventUtility, and hand
 * off to getAllEventsForHoneycomb when the request carries a honeycomb filter. The write methods
 * generateEvents, updateEvents and forceClearEvents add, update or delete active rows, and each
 * successful change also writes a history record through the history service. getTRInfoFromTSDB
 * starts or stops event listening for a tr based on the state SocketUtils reports, and keeps the
 * async buffer in the shared bb field. Most failures are turned into a Status in the response
 * rather than thrown.
 */
package com.dorrerio.alert.event.service;

import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.EventUtility;
import com.dorrerio.alert.common.ManagerCache;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.service.ConfigTransactionService;
import com.dorrerio.alert.db.monitor.NonBusinessHourMonitor;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventCounts;
import com.dorrerio.alert.event.dto.EventDataDTO;
import com.dorrerio.alert.event.dto.EventInfo;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.event.dto.EventResponse;
import com.dorrerio.alert.event.dto.Events;
import com.dorrerio.alert.event.manager.EventManager;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.dto.TRInfo;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Service for reading, generating, updating and clearing active events.
 * 
 */
public class ActiveEventsServiceImpl {

	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(ActiveEventsServiceImpl.class);

	/**
	 * Buffer shared by every call on this service instance: getTRInfoFromTSDB replaces it with the
	 * result of SocketUtils.writeAsyncMsg and passes it to the listener thread it starts.
	 */
	ByteBuffer bb;

	/**
	 * Store for active event rows; every read and write below goes through it.
	 */
	@Autowired
	EventTransactionService etService;

	/**
	 * Store for history records, written after each add, update or clear of an active event.
	 */
	@Autowired
	HistoryEventTransactionService hetService;
	
	/**
	 * Gives the Config whose isRestEvent flag decides whether generateEvents accepts any events.
	 */
	@Autowired
	ConfigTransactionService ctService;
	
	/**
	 * Receives the whole request event list after generateEvents finishes its loop.
	 */
	@Autowired
	private EventManager eventManager;
	
	/**
	 * Notified with the last request event's end time before generateEvents processes anything,
	 * but only when its nWBHMap is set.
	 */
	@Autowired
	private NonBusinessHourMonitor nbhMonitor;

	/**
	 * This returns the Event for specified id Example JSON
	 * 
	 * <pre>{"events":{"cf":{"hd":"NetDiagnostics"},
	 * 				"tags":{"tier":"Total Transactions","instance":"TEST_TRANSACTION","metric":"ART","server":"Total Transactions"},
	 * 				"id":1000,"ruleId":0,"tr":801249,"st":1450697701312,"et":1450699218314,"type":0,"cnt":4,"severity":0,"prevSeverity":2,
	 * 				"o1":{"v":"SEV:minor(1)","t":"v"},
	 * 				"activeId":1000,
	 * 				"msg":"Data is fine[value=1294 recovering too..]",
	 * 				"andExp":"Raw>1000 and Raw>500",
	 * 				"orExp":"Raw<2000 or Raw<2500",
	 * 				"o2":{"v":"Data is fine[value=1294 Slower Data(2) minor...]","t":"msg"},
	 * 				"o3":{"v":"1294","i":"alerts/ALERT_1001_5","t":"l"},
	 * 				"t":"Total Transactions","i":"TEST_TRANSACTION","a":"ART"}}<pre/>
	 * 
	 * @param id
	 *            event ID
	 * @return event with {@link Status} object
	 */
	public EventResponse getEventById(int id) {
		// A lookup failure returns a 500 status with code 150 and no events; otherwise the status
		// is 200.
		EventResponse er = new EventResponse();
		ActiveEvent event = null;
		try {
			event = etService.getEventById(id);
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			er.setStatus(new Status(500,150,"Unable to get active events from Database",e.getMessage()));
			return er;
		}
		// Arrays.asList wraps the result even when it is null, so an unknown id gives a
		// one-element list holding null with status 200.
		er.setEvents(Arrays.asList(event));
		er.setStatus(new Status(200,0,"All alerts","All available active alerts"));
		log.debug("Event for id {} is- {}", id, er);
		return er;
	}

	/**
	 * This returns all the Events Example JSON
	 * 
	 * <pre>{ "counters": [ { "severity": 20, "cnt": 6 }, { "severity": 30, "cnt":
	 * 7 } ] "events": { "Total Transactions": { "TEST_TRANSACTION": [
	 * {"id": "1000","ruleId":"0","st": "1450697701312","et":"1450699218314",
	 * "type": "0","cnt":"4","severity":"0","prevSeverity":"2","msg": "No issue found on RestAPI[50] - Killed the alert",
	 * "andExp": "Raw>1000 and Raw>500","orExp":
	 * "Raw<3 or Raw<5","o1":[{"v": "SEV:minor(1)","t":"v"}],
	 * "activeId":"999","cf": [ {"hd": "NetDiagnostics"}],
	 * "tags":{"tier":"Total Transactions",
	 * "instance":"TEST_TRANSACTION","metric":"AR T","server": "Total
	 * Transactions" },"o3":[{"v":"1294",
	 * "i":"alerts/ALERT_1001_5","t":"l"}],
	 * "o2":[{"v":"Data is fine[value=2694.5941101836365]",
	 * "t":"msg"}],tr":"1111111"}]]]</pre>
	 * 
	 * @return active events with {@link Status} object
	 */
	public EventResponse getAllEvents(EventRequest eventReq) {
		EventResponse res = new EventResponse();
		List<EventCounts> counter = null;
		List<ActiveEvent> activeEvents = null;
		try {
			// A tr-based request reads only that tr's active events; otherwise every active event
			// is read.
			if (eventReq.getTrBasedAlert()) {
				activeEvents = etService.getAllTrWiseActiveEvent(eventReq.getTr());
			} else {
				activeEvents = etService.getAllActiveEvent();
			}
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500, 150, "Unable to get active events from Database", e.getMessage()));
			return res;
		}
		
		// The honeycomb result replaces this response completely, so its counters are computed
		// over the filtered events only.
		if(eventReq.getHoneycomb() != null) {
			res = getAllEventsForHoneycomb(eventReq, activeEvents);
			return res;
		}
		
		// A null list leaves the counters null, yet the status is still 200 and the log reports 0
		// events.
		if(activeEvents != null)
			counter = EventUtility.getEventCounts(activeEvents);
		
		res.setCounter(counter);
		res.setEvents(activeEvents);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("counters {} and total events- {}", counter, activeEvents == null ? 0 : activeEvents.size());
		return res;
	}
	
	/**
	 * Always scoped to the request's tr and to the st and et bounds; the tr-based flag and any
	 * honeycomb filter in the request are not consulted.
	 */
	public EventResponse getAllEventsBoundedStET(EventRequest eventReq,long st,long et) {
		EventResponse res = new EventResponse();
		List<EventCounts> counter = null;
		List<ActiveEvent> activeEvents = null;
		try {
			
			activeEvents = etService.getAllActiveEventByTrBoundedStEt(eventReq.getTr(),st,et);
			
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500, 150, "Unable to get active events from Database", e.getMessage()));
			return res;
		}
		
		if(activeEvents != null)
			counter = EventUtility.getEventCounts(activeEvents);
		
		res.setCounter(counter);
		res.setEvents(activeEvents);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("counters {} and total events- {}", counter, activeEvents == null ? 0 : activeEvents.size());
		return res;
	}
	
	/**
	 * Code 0 means the start or stop was accepted, 1 means the tr state reported by SocketUtils
	 * does not allow it or the tr was already stopped, and 2 means running was neither 1 nor 0.
	 */
	public Status getTRInfoFromTSDB(TRInfo trInfo) {
		String TRInfo = null;

		String status = SocketUtils.getTRStatus(trInfo.getTr());

		Status respStatus = new Status();
		if (trInfo.getRunning() == 1) {
			if (status.equals("Active")) {
				
				// The listener thread starts only when addStartedTRInfo returns true, but the
				// response is code 0 either way.
				boolean isAvailable = SocketUtils.addStartedTRInfo(trInfo.getTr());
				log.fatal("TR {} start status is {}",trInfo.getTr(), isAvailable);

				if(isAvailable){
					bb = SocketUtils.writeAsyncMsg(bb);
					CommonThreadUtility.startEventListenerThread(bb, true, trInfo.getTr());
				}
				respStatus.setCode(0);
				respStatus.setMsg("TR started successfully");
			} else {
				respStatus.setCode(1);
				respStatus.setMsg("TR is not in Active state");
			}
		} else if (trInfo.getRunning() == 0) {
			if (status.equals("Inactive")) {
				// A stop only removes the tr when the socket port map still holds it; otherwise it
				// reports "already stopped" with code 1.
				if (SocketUtils.getSocketPortsInfo().containsKey(trInfo.getTr())) {
					log.debug("TR stop");
					
					SocketUtils.removeStoppedTRInfo(trInfo.getTr());
					respStatus.setCode(0);
					respStatus.setMsg("TR stopped successfully");
				} else {
					log.debug("TR already stopped");
					respStatus.setCode(1);
					respStatus.setMsg("TR already stopped");
				}
			} else {
				respStatus.setCode(1);
				respStatus.setMsg("TR is in Active state");
			}
		} else {
			respStatus.setCode(2);
			respStatus.setMsg("Invalid request");
		}

		// The port map text is used only for the debug log.
		TRInfo = SocketUtils.getSocketPortsInfo().toString();
		log.debug("TRInfo- {}", TRInfo);
		return respStatus;
	}

	/**
	 * This returns all the Events Example JSON
	 * 
	 * <pre>{ events":[{"id": "1000","ruleId":"0","st": "1450697701312","et":"1450699218314",
	 * 				"type": "0","cnt":"4","severity":"0","prevSeverity":"2",
	 * 				"msg": "No issue found on RestAPI[50] - Killed the alert",
	 * 				"andExp": "Raw>1000 and Raw>500","orExp": "Raw<3 or Raw<5","o1":[{"v": "SEV:minor(1)","t":"v"}],
	 * 				"activeId":"999","cf": [ {"hd": "NetDiagnostics"}],
	 * 				"tags":{"tier":"Total Transactions",
	 * 				"instance":"TEST_TRANSACTION","metric":"AR T","server": "Total Transactions" },
	 * 				"o3":[{"v":"1294","i":"alerts/ALERT_1001_5","t":"l"}],
	 * 				"o2":[{"v":"Data is fine[value=2694.5941101836365]","t":"msg"}],
	 * 				"t":"Total Transactions","i":"TEST_TRANSACTION","a":"ART", tr:"555555"}]</pre>
	 * 
	 * @return active events with {@link Status} object
	 */
	public EventResponse getAllEventsData(EventRequest eventReq) {
		// Same lookup as getAllEvents but without counters and without honeycomb filtering.
		EventResponse res = new EventResponse();
		List<ActiveEvent> activeEvents = null;
		try {
			if (eventReq.getTrBasedAlert()) {
				activeEvents = etService.getAllTrWiseActiveEvent(eventReq.getTr());
			} else {
				activeEvents = etService.getAllActiveEvent();
			}
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500,150,"Unable to get active events from Database",e.getMessage()));
			return res;
		}
		
		res.setEvents(activeEvents);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("total events- {}", activeEvents.size());
		return res;
	}

	/**
	 * This returns the counters of all the Events Example JSON
	 * 
	 * <pre>{ counters": [ { "severity": 20, "cnt": 6 }, { "severity": 30, "cnt":
	 * 7 } ]</pre>
	 * 
	 * @return active event counters with {@link Status} object
	 */
	public EventResponse getAllEventsCounter(EventRequest eventReq) {
		// Reads the same events as getAllEventsData but returns only counters, or the honeycomb
		// result when a filter is given.
		EventResponse res = new EventResponse();
		List<ActiveEvent> activeEvents = null;
		try {
			if (eventReq.getTrBasedAlert()) {
				activeEvents = etService.getAllTrWiseActiveEvent(eventReq.getTr());
			} else {
				activeEvents = etService.getAllActiveEvent();
			}
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500,150,"Unable to get active events from Database",e.getMessage()));
			return res;
		}
		
		// A null list from the store makes this method return null rather than a response.
		if(activeEvents == null)
			return null;
		
		// Unlike the plain path, the honeycomb response carries the filtered events as well as
		// counters.
		if(eventReq.getHoneycomb() != null) {
			res = getAllEventsForHoneycomb(eventReq, activeEvents);
			return res;
		}
		
		List<EventCounts> counter = EventUtility.getEventCounts(activeEvents);
		
		res.setCounter(counter);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts counter"));
		log.debug("Events are- {}", res);
		return res;
	}

	/**
	 * Groups the events from findByTrTop10Events into EventDataDTO entries keyed by end time, each
	 * entry holding an EventInfo per event. The count field is filled by a separate total-count
	 * query, not by the size of that list.
	 */
	public Events getSummery(EventRequest eventReq) {

		Events res = new Events();
		List<ActiveEvent> activeEvents = null;
		try {

				// Any exception in this block, including one raised while building entries,
				// returns a 500 status with code 150 and leaves items as built so far unset.
				activeEvents = etService.findByTrTop10Events(eventReq.getTr());
         if(activeEvents!=null)
         {
			ArrayList<EventDataDTO> events = new ArrayList<EventDataDTO>();
			int index = -1;
			for (ActiveEvent activeEvent : activeEvents) {
				EventDataDTO eventDataDTO = new EventDataDTO();
				eventDataDTO.setDate(activeEvent.getEt());

				// indexOf finds an existing entry equal to this fresh DTO under
				// EventDataDTO.equals. On a hit the event joins that entry; otherwise the new DTO
				// is appended, which keeps entries in first-seen order.
				index = events.indexOf(eventDataDTO);
				if (index >= 0)
					eventDataDTO=events.get(index);
				else
					events.add(eventDataDTO);

				EventInfo eventInfo = new EventInfo();
				eventInfo.setId(String.valueOf(activeEvent.getActiveId()));
				eventInfo.setMsg(activeEvent.getTagInfo());
				// Severity is converted through EventUtility.getSummerySeverity before being
				// stored in the summary.
				eventInfo.setSeverity(EventUtility.getSummerySeverity(activeEvent.getSeverity()));

				eventDataDTO.getEvents().add(eventInfo);

			}

			res.setItems(events);
		}else{
			// A null list leaves items unset, and the method still goes on to read the total
			// count.
			activeEvents = new ArrayList<ActiveEvent>();
		}
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500, 150, "Unable to get active events from Database", e.getMessage()));
			return res;
		}
		
		long totalCounter=0;
		try {

			// The total covers every active event of the tr, so it can exceed the number of events
			// placed in items.
			totalCounter = etService.getTrWiseTotalActiveEventCount(eventReq.getTr());

		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500, 150, "Unable to get active events from Database", e.getMessage()));
			return res;
		}

        // The long total is cast to int, so a count above Integer.MAX_VALUE would wrap.
        res.setCount((int)totalCounter);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts counter"));
		log.debug("Events are- {}", res);
		return res;

	}

	/**
	 * This returns all the Events of the given severity
	 * 
	 * @return active events with {@link Status} object
	 */
	public EventResponse getAllEventsDataUsingSeverity(EventRequest eventReq, byte severity) {
		// Severity is passed as a byte to either the per-tr query or the global one, chosen by the
		// tr-based flag.
		EventResponse res = new EventResponse();
		List<ActiveEvent> activeEvents = null;
		try {
			if (eventReq.getTrBasedAlert()) {
				activeEvents = etService.getTrEventBySeverity(eventReq.getTr(), severity);
			} else {
				activeEvents = etService.getEventBySeverity(severity);
			}		
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500,150,"Unable to get active events from Database",e.getMessage()));
			return res;
		}
		
		// The honeycomb filter is applied to the events already limited to this severity.
		if(eventReq.getHoneycomb() != null) {
			res = getAllEventsForHoneycomb(eventReq, activeEvents);
			return res;
		}
		
		res.setEvents(activeEvents);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts"));
		log.debug("total events- {}", activeEvents.size());
		return res;
	}

	/**
	 * Filters the given active events by the honeycomb metadata and subject of
	 * the request.
	 * 
	 * @param eventReq
	 * @param activeEvents
	 * @return the matching events with their counters
	 */
	public EventResponse getAllEventsForHoneycomb(EventRequest eventReq, List<ActiveEvent> activeEvents) {
		// Keeps an event only when the tags of its first subject, taken in order, match the
		// metadata and subject parts position by position. Example: metadata "tier>server" and
		// subject "T1>S1" keep an event whose first two tags are tier=T1 and server=S1, whatever
		// tags follow them. An event with only a tier=T1 tag stops at idx 1, which is not 2, so it
		// is dropped.
		EventResponse res = new EventResponse();
		List<EventCounts> counter = null;
		List<ActiveEvent> honeyCombActiveEvents = null;

		// Both strings are split on ">" and read by the same index, so the subject needs at least
		// as many parts as the metadata.
		String tmpMetadata[] = eventReq.getHoneycomb().getMetadata().split(">");
		String tmpSubject[] = eventReq.getHoneycomb().getSubject().split(">");
		
		Iterator<ActiveEvent> aEventItr = activeEvents.iterator();
		
		// The label lets a tag mismatch abandon the current event from inside the inner loops.
		eventLoop:
		while(aEventItr.hasNext()) {
			
			//Get ActiveEvent
			ActiveEvent aEvent = aEventItr.next();
			// Metrics are scanned until one has a non-empty subject list; only that metric is
			// compared, because of the break below.
			Iterator<Metric> metricItr = aEvent.getMetrics().iterator();
			
			while(metricItr.hasNext()) {
				
				//Get ActiveEvents subjects and its hierarchies
				Metric metric = metricItr.next();
				Iterator<Subject> subjectItr = metric.getSubject().iterator();
				
				// Only the first subject of that metric is compared.
				if(subjectItr.hasNext()) {
					
					Subject subject = subjectItr.next();
					Iterator<HierarchyInfo> hierachyItr = subject.getTags().iterator();
					int idx = 0;
					
					//Compare active events Hierarchies with honeycomb metadata and its toplogy
					while (hierachyItr.hasNext() && idx < tmpMetadata.length) {
						HierarchyInfo hierachy = hierachyItr.next();
						log.debug("index: {}, Event MetaData: {} and subject: {} \n Honeycomb MetaData: {} and subject: {}", idx, hierachy.getKey(), hierachy.getValue(), tmpMetadata, tmpSubject);
						//On any mismatch skip to the next event
						if(!hierachy.getKey().equals(tmpMetadata[idx]) || !hierachy.getValue().equals(tmpSubject[idx]))
							continue eventLoop;
						// idx counts the leading tags that matched.
						idx++;
					}

					// The list is created as soon as any event gets past the tag comparison, so
					// the result can be an empty list as well as null.
					if(honeyCombActiveEvents == null) {
						honeyCombActiveEvents = new ArrayList<ActiveEvent>();
					}

					// Events with fewer tags than metadata parts are not added.
					if(idx == tmpMetadata.length) {
						honeyCombActiveEvents.add(aEvent);
					}
					
					// Leaves the metric loop after the first metric that has a subject.
					break;
				}
			}
		}

		// Counters stay null when no event got past the tag comparison.
		if(honeyCombActiveEvents != null) {
			counter = EventUtility.getEventCounts(honeyCombActiveEvents);
		}
		
		res.setCounter(counter);
		res.setEvents(honeyCombActiveEvents);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts filter by honeycomb"));
		log.debug("total events: {}", honeyCombActiveEvents);
		return res;
	}

	/**
	 * This returns the counters of the Events of the given severity Example JSON
	 * 
	 * <pre>{ counters": [ { "severity": 20, "cnt": 6 }, { "severity": 30, "cnt":
	 * 7 } ]</pre>
	 * 
	 * @return active event counters with {@link Status} object
	 */
	public EventResponse getAllEventsCounterUsingSeverity(EventRequest eventReq, byte severity) {
		// Returns null when the store gives a null list, in the same way as getAllEventsCounter.
		EventResponse res = new EventResponse();
		List<EventCounts> counter = null;
		List<ActiveEvent> activeEvents = null;
		try {
			if (eventReq.getTrBasedAlert()) {
				activeEvents = etService.getTrEventBySeverity(eventReq.getTr(), severity);
			} else {
				activeEvents = etService.getEventBySeverity(severity);
			}
		} catch (Exception e) {
			log.error("Exception is coming to get active events from Database: ", e);
			res.setStatus(new Status(500,150,"Unable to get active events from Database",e.getMessage()));
			return res;
		}
		
		if(activeEvents == null)
			return null;
		
		// These counters cover the unfiltered list and are discarded when a honeycomb filter is
		// present.
		counter = EventUtility.getEventCounts(activeEvents);
		
		if(eventReq.getHoneycomb() != null) {
			res = getAllEventsForHoneycomb(eventReq, activeEvents);
			return res;
		}
		
		res.setCounter(counter);
		res.setStatus(new Status(200, 0, "All alerts", "All available active alerts counter"));
		log.debug("counters {}", counter);
		return res;
	}	
	
	/**
	 * Clears ruleId -2 events directly through forceClearCustomAlerts and passes the whole request
	 * to a background force-clear thread. The status is 500 if any direct clear failed or anything
	 * threw.
	 */
	public EventResponse forceClearEvents(EventRequest eventReq) {
		EventResponse res = null;
		try {
			res = new EventResponse();
			// EventProcessor.userName is static, so it is shared with every other request that
			// sets it.
			EventProcessor.userName= eventReq.getCctx().getU();
			boolean allCleared = true;
			
			for (ActiveEvent ae : eventReq.getEvents()) {
				// Only events with ruleId -2 are cleared here; any other event reaches only the
				// background thread.
				if (ae.getRuleId() == -2) {
					// The old severity is kept as prevSeverity before severity is set to 0 and
					// reason to 9.
					ae.setPrevSeverity(ae.getSeverity());
					// clear severity and force clear reason
					ae.setSeverity((byte) 0);
					ae.setReason((byte) 9);
					// Since the reason is 9, forceClearCustomAlerts later replaces this end time
					// with the time passed to it before the history record is written.
					ae.setEt(ae.getSt()+100);
					if (!forceClearCustomAlerts(ae, eventReq.getCctx().getU(), false, System.currentTimeMillis()))
						allCleared = false;
				}
			}
			// The background thread gets the whole request, with the tr passed as a string.
			CommonThreadUtility.startForceClearThread(eventReq, eventReq.getTr() + "");
			res.setEvents(eventReq.getEvents());
			if (allCleared)
				res.setStatus(new Status(200,9,"Force Clear","Events get clear successfully."));
			else
				res.setStatus(new Status(500,9,"Force Clear","Events can not be cleared due to some derver side error"));

		} catch (Exception e) {
			// A missing cctx or event list lands here as an exception, and the error status uses
			// the exception message as its title.
			res.setStatus(new Status(500,9,e.getMessage(),"Events can not be cleared due to some derver side error"));
			log.error("Exception e: ", e);
		}

		return res;
	}

	/**
	 * This creates the events from the user and generate an action if any
	 * 
	 * @param eventReq
	 *            request with all the events object generated by the user.
	 * @return all the events with {@link Status} object
	 */
	public EventResponse generateEvents(EventRequest eventReq) {
		// Updates existing external alerts or adds new ones, one request event at a time, and
		// finally passes all request events to the event manager. Several validation failures
		// return at once, which skips the remaining events and the action step.
		List<ActiveEvent> events = eventReq.getEvents();
		EventResponse response = new EventResponse();
		Config config = null;
		try {
			 // A config read failure is only logged; the null config then causes the 151 rejection
			 // below.
			 config = ctService.getConfig();
		} catch (Exception e1) {
			log.error("Exception is coming to get active events from Database: ", e1);
		}
		// Nothing is processed unless the config enables REST events.
		if (events == null || config == null || !config.isRestEvent()) {
			response.setStatus(new Status(151,"Unable to generate events and store in Database"));
			return response;
		}
		
		// This runs before the loop fills in default times, so a last event with no end time
		// passes its raw value.
		if(nbhMonitor.nWBHMap != null && events.size() > 0)
		      nbhMonitor.handleChange(null, events.get(events.size()-1).getEt());

		ArrayList<ActiveEvent> generatedEvents = new ArrayList<>();

		// An exception inside one event is logged and appended to the status through updateStatus,
		// and the loop continues with the next event.
		for (ActiveEvent event : events) {
			try {
				ActiveEvent activeEvent = null;
				// A non-positive end or start time is replaced with the current time.
				if(event.getEt() <= 0)
					event.setEt(System.currentTimeMillis());
				if(event.getSt() <= 0)
					event.setSt(System.currentTimeMillis());
				
				// reason 1 marks a new custom event
				if (event.getId() != -1 && event.getReason() != 1) {
					// This map is filled when a new event is stored below and is cleared of an
					// entry when that alert ends or is force cleared.
					ConcurrentHashMap<String, HashMap<Long, Long>> sourceDetailsMap = ManagerCache.getExternalActiveEventMapping().getSourceDetailsMap();
					log.debug("sourceDetailsMap ===== "+sourceDetailsMap);
					
					long destAlertID = -1;
					// An empty mapping means no external alert can be updated, so the whole
					// request is rejected.
					if(sourceDetailsMap == null || sourceDetailsMap.size() == 0){
						response.setStatus(new Status(151,"sourceDetailsMap is blank means Alert with specified source alertId : " + event.getId() + " does not exist, so you can't perform any update operation. In case you want to start a new alert then remove the alertId field from the URL parameters and then try."));
						return response;
					}else{
						if(sourceDetailsMap != null){
							// The source IP and port form a key, and together with the activeId
							// they give the destination alert id; -1 means no mapping exists.
							String sourceIPInfo = ManagerCache.getExternalActiveEventMapping().getSourceMapKey(event.getSourceIP(), event.getSourcePort());
							destAlertID = ManagerCache.getExternalActiveEventMapping().getDestAlertID(sourceIPInfo, event.getActiveId());
						}	
							
						if(destAlertID != -1)
							activeEvent = etService.getEventById(destAlertID);

						// An unmapped id, or a mapped id with no active row, rejects the whole
						// request.
						if (activeEvent == null) {
							log.error("Alert with specified alertId : {}, does not exist so you can't perform any update operation. In case you want to start a new alert then remove the alertId field from the URL parameters and then try.", event.getId());
							response.setStatus(new Status(151,"Alert with specified alertId:" + event.getId() + "does not exist, so you can't perform any update operation. In case you want to start a new alert then remove the alertId field from the URL parameters and then try."));
							return response;
						} else {
							
							CommonUtility.setDefaultValueForCustomEvent(event);
							
							//Case for clear the alert (9 = force clear, 5 = ended)
							if(event.getReason() == 9 || event.getReason() == 5) {
								
								log.debug(" activeAlerts for Ended or ForceClear : {}",activeEvent);
								
								activeEvent.setReason(event.getReason());

								// Only reason 5 takes the incoming severity; reason 9 keeps the
								// stored severity.
								if(event.getReason() == 5) {
									activeEvent.setPrevSeverity(activeEvent.getSeverity());
									activeEvent.setSeverity(event.getSeverity());
								}
								
									//forceClear is used to handle et time 
									long forceClearTime = System.currentTimeMillis();
								   
									// The clear message names the request user, or "defaultuser"
									// when there is no context or user.
									String userName = "";
									if(eventReq.getCctx() != null && eventReq.getCctx().getU() != null){
										userName = eventReq.getCctx().getU();
									}else{
										userName = "defaultuser";
									}
									
									// For reason 5 this end time is kept; for reason 9 the helper
									// replaces it with forceClearTime.
									activeEvent.setEt(event.getEt());
									// On success the mapping entry is removed, so a later update
									// with the same source id is rejected as unknown.
									if (forceClearCustomAlerts(activeEvent, userName, false, forceClearTime)) {	
										log.debug("Alert with source alertId: {}, and destination AlertId: {}, is successfully force cleared or Ended with severity:{}, and status:{}", event.getId() , destAlertID , event.getSeverity() , event.getReason());
										generatedEvents.add(activeEvent);
										// removing map entry
										ManagerCache.getExternalActiveEventMapping().removeMapEntry(destAlertID);

										if(activeEvent.getReason() == 9)
											response.setStatus(new Status(9,"Alert with source alertId: " + event.getId() + " and destination AlertId: " + destAlertID + " is successfully force cleared or Ended with severity:" + event.getSeverity() + " and Reason:" + event.getReason()));
										else
											response.setStatus(new Status(5,"Alert with source alertId: " + event.getId() + " and destination AlertId: " + destAlertID + " is successfully Ended with severity:" + event.getSeverity() + " and Reason:" + event.getReason()));
									}
							}else if(event.getReason() == 2) {
								
								/*if event reason already contains continuous update only et and sev value and created new history event */
								
								if(event.getSeverity() == activeEvent.getSeverity() && event.getPrevSeverity() == activeEvent.getSeverity() ) {
									// Reason 2 updates the row only when both the incoming
									// severity and prevSeverity equal the stored severity. The
									// incoming event takes the stored id so the update hits the
									// same row, and history is written from the returned row.
									// Otherwise nothing happens for this event and no status is
									// set.
									event.setId(activeEvent.getId());
									ActiveEvent ae = null;
									ae = etService.updateEvent(event);
									activeEvent = event;
									hetService.addEvent(CommonUtility.getEventHistoryfromEvents(ae));
									response.setStatus(new Status(2,"Continuous alert with source alertId:"+event.getActiveId()+" and destination AlertId: " +destAlertID + " is triggered successfully as the severity remains the same."));
								}
							}else if(event.getReason() == 3 || event.getReason() == 4) {
								//the severity has to change in the direction given by the reason (3 or 4)
								
								if(((event.getSeverity() > activeEvent.getSeverity()) && event.getReason() == 3) ||
										((event.getSeverity() < activeEvent.getSeverity()) && event.getReason() == 4 )) {
									// Reason 3 requires a higher severity and reason 4 a lower
									// one. Example: with stored severity 2, an incoming severity 3
									// with reason 3 updates the row, while an incoming 1 with
									// reason 3 only sets an error status. Updated events are not
									// added to generatedEvents.
									event.setId(activeEvent.getId());
									ActiveEvent ae = null;
									ae = etService.updateEvent(event);
									activeEvent = event;
									hetService.addEvent(CommonUtility.getEventHistoryfromEvents(ae));
									if(event.getReason() == 3)
										response.setStatus(new Status(3,"Severity of the alert with source alertId:"+event.getActiveId()+" and destination AlertId: " +destAlertID + " is changed successfully."));
									else
										response.setStatus(new Status(4,"Severity of the alert with source alertId:"+event.getActiveId()+" and destination AlertId: " +destAlertID + " is changed successfully."));
									
								}else {
									// On a failed direction check the row is left unchanged, and
									// the status code is 3 for both reasons.
									log.trace("Alert severity is required to be changed while marking the alert as upgraded or downgraded. Please change the severity value along with the upgrade/downgrade status.");
									response.setStatus(new Status(3,"Alert severity is required to be changed while marking the alert as upgraded or downgraded. Please change the severity value along with the upgrade/downgrade status."));
								}
							}
							else {
								// Any other reason leaves the stored alert unchanged and reports
								// it as already present.
								log.trace("An alert with alertId:{}, is already present with status:{},  please change the status of the alert to make the changes effective.", event.getActiveId() , event.getReason());
								response.setStatus(new Status(4,"An alert with alertId:" + event.getActiveId() + " and destination AlertId: " + destAlertID + " is already present with status:" + event.getReason() + " , please change the status of the alert to make the changes effective."));
							}
						}
					}
				} else {
					// A new event needs msg, currentValue, st and et; the first one missing
					// rejects the whole request.
					if (event.getMsg() == null) {
						response.setStatus(new Status(-1,151,"Unable to generate events and store in Database","'msg' is mendatory field it cannot be blank"));
						return response;
					} else if (event.getCurrentValue() == null) {
						response.setStatus(new Status(-1,151,"Unable to generate events and store in Database","'currentValue' is mendatory field it cannot be blank"));
						return response;
					} else if (event.getSt() == 0) {
						response.setStatus(new Status(-1,151,"Unable to generate events and store in Database","'st' is mendatory field it cannot be 0"));
						return response;
					} else if (event.getEt() == 0) {
						response.setStatus(new Status(-1,151,"Unable to generate events and store in Database","'et' is mendatory field it cannot be 0"));
						return response;
					} else {
						CommonUtility.setDefaultValueForCustomEvent(event);
						// An activeId of -1 is replaced through
						// CommonUtility.setAlertIdForInfoEvent.
						if (event.getActiveId() == -1) {
							CommonUtility.setAlertIdForInfoEvent(event);
						}
						ActiveEvent ae = null;	
						
						// severity 4 is an info event, which is not stored as active
						if(event.getSeverity() == 4){
							// A severity-4 event is not stored as active; it gets type 0 and is
							// written to history only.
							ae=event;
							ae.setType(ae.getSeverity() == 4 ? (byte) 0 : (byte) 1);
						}else{
							
							// Other events are stored, and the stored id is mapped to the event's
							// source so that later update requests can find this alert.
							ae = etService.addEvent(event);
							ManagerCache.getExternalActiveEventMapping().fillAlertMappingInfo(ae.getId(), event);
						}	
						hetService.addEvent(CommonUtility.getEventHistoryfromEvents(ae));
						generatedEvents.add(ae);
					}

				}
			} catch (Exception e) {
				// Failures are appended to the status while generatedEvents keeps the events that
				// succeeded earlier.
				log.error("Error while generating event for event or alertId- {}", event, e);
				updateStatus(response, event);
			}
		}
		// Generating actions
		eventManager.takeAction(events);
		// Events stay unset when nothing was added or cleared.
		if (generatedEvents.size() > 0) {
			response.setEvents(generatedEvents);
		}
		return response;
	}

	
	/**
	 * Synchronized on this service instance, so clears from forceClearEvents and generateEvents
	 * run one at a time. Returns true when no step throws, and false after logging otherwise.
	 */
	private synchronized boolean forceClearCustomAlerts(ActiveEvent activeEvent, String userName,boolean isClearDestAlert, long forceClearTime) {
		log.info("Before Force Clear Active ALert : {}, userName : {}, isClearDestAlert : {}, forceClearTime : {}", activeEvent, userName, isClearDestAlert, forceClearTime);
		try {
		// Setting message while clearing the alert (reason 9 = force clear)
		if (activeEvent.getReason() == 9) {
			if (activeEvent.getMsg() != null && activeEvent.getMsg().trim().length() != 0) {
				activeEvent.setMsg(activeEvent.getMsg() + " - Cleared forcefully by user " + userName);
			} else {
				activeEvent.setMsg("Cleared forcefully by user " + userName);
			}
		} else {
			if (activeEvent.getMsg() != null && activeEvent.getMsg().trim().length() != 0) {
				activeEvent.setMsg(activeEvent.getMsg() + " - ended by user "+userName);
			} else {
				activeEvent.setMsg("ended by user "+userName);
			}
		}
		// The active row is deleted before history is written, so a failure while writing history
		// leaves the alert removed with no history record and returns false.
		etService.deleteEventById(activeEvent.getId());
		
		// Only a force clear takes the given time as its end time; an ended alert keeps the end
		// time the caller set.
		if(activeEvent.getReason() == 9)
			activeEvent.setEt(forceClearTime);

		hetService.addEvent(CommonUtility.getEventHistoryfromEvents(activeEvent));
		
		return true;
		}catch(Exception e) {
			log.error("Exception - ", e);
			return false;
		}
	}

	/**
	 * This stores the events from the user and adds them to the history.
	 * 
	 * @param eventReq
	 *            request with all the events object generated by the user.
	 * @return all the events with {@link Status} object
	 */
	public EventResponse updateEvents(EventRequest eventReq) {
		// Stores each request event with addEvent and writes its history. A failed event is logged
		// and added to the status, and the loop continues.
		List<ActiveEvent> events = eventReq.getEvents();

		EventResponse response = new EventResponse();
		if (events == null) {
			response.setStatus(new Status(151,"Unable to update events and store in Database"));
			return response;
		}

		List<ActiveEvent> generatedEvents = new ArrayList<ActiveEvent>();

		for (ActiveEvent event : events) {
			try {
				ActiveEvent ae = etService.addEvent(event);
				hetService.addEvent(CommonUtility.getEventHistoryfromEvents(ae));
				generatedEvents.add(ae);
				// The same list object is set again after each success, so the response always
				// holds every event stored so far.
				response.setEvents(generatedEvents);
			} catch (Exception e) {
				log.error("Error while updating event for event or alertId- {}", event, e);
				updateStatus(response, event);
			}
		}
		// The success status is set only when no failure has already set a status.
		if (response.getStatus() == null)
			response.setStatus(new Status(200,0,"All event(s) acknowledged successfully ", "All event(s) acknowledged successfully"));
		return response;
	}

	/**
	 * It updates the status
	 * 
	 * @param response
	 *            it contains the {@link Status} object. SO status is updated
	 *            with given event for each failure.
	 * @param event
	 *            the events which is failed to process or stored into the
	 *            database.
	 */
	private void updateStatus(EventResponse response, ActiveEvent event) {
		// The first failure creates a -1/151 status whose detail is the event text; each later
		// failure appends its event text to that detail with no separator.
		Status status = response.getStatus();
		if (status == null) {
			response.setStatus(new Status(-1,151,"Unable to generate events and store in Database",event.toString()));
		} else {
			response.getStatus().setDetailedMsg(response.getStatus().getDetailedMsg() + event.toString());
		}
	}
}
