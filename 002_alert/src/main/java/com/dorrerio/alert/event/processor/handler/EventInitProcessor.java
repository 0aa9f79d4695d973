/*
 * A prototype Runnable bean that resends known active events to the engine. run calls
 * updateActiveEvents, which serializes every available rule with its highest active id and its
 * events into a type-35 message. It sends that through a shared static TCP client, parses the
 * reply and, if the reply has response data, passes its message to EventProcessor.createInfoEvent.
 * The three list setters and setTr must be called before run, because the grouping methods iterate
 * the lists directly. Failures are logged and not rethrown.
 */
package com.dorrerio.alert.event.processor.handler;

import com.dorrerio.alert.common.BufferUtility;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.exception.TCPClientException;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.SocketUtils;
import com.dorrerio.common.pool.socket.TCPCleint;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class EventInitProcessor implements Runnable {
	private final static Logger log = LogManager.getLogger(EventInitProcessor.class);

	private List<ActiveEvent> activeEvents;
	private List<RuleWiseLastActiveEventId> maxEventIds;
	/**
	 * Static, so every instance of this prototype bean sends through the same client.
	 */
	private static TCPCleint tcpCleint = new TCPCleint();
	/**
	 * Besides seeding the rule map, this decides the flag byte written after the rule count.
	 */
	private ArrayList<Rule> availableRules = null;
	/**
	 * Reused and reset by SocketUtils.init in createByteBuffer.
	 */
	private ByteBuffer bb;
	/**
	 * Passed unchanged to executeQueryAsync with the request buffer.
	 */
	private String tr;

	@Autowired
	private EventProcessor processEvent;

	public void setActiveEvents(List<ActiveEvent> activeEvents) {
		this.activeEvents = activeEvents;
	}

	public void setMaxEventIds(List<RuleWiseLastActiveEventId> maxEventIds) {
		this.maxEventIds = maxEventIds;
	}

	public void setAvailableRule(ArrayList<Rule> availableRules) {
		this.availableRules = availableRules;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	@Override
	public void run() {
		try {
			log.trace("Starting EventInitProcessor thread with request with active alerts - {}", activeEvents);
			CompleteResponse resonse = updateActiveEvents();

			// generateEvent dereferences the response data, so it runs only when data came back.
			if (resonse.getResponseData() != null) {
				generateEvent(resonse);
			}
		} catch (Exception e) {
			log.error("Exception has occured in initializing AlertEngine with active events.", e);
		}
	}

	public CompleteResponse updateActiveEvents() {
		CompleteResponse completeRes = new CompleteResponse();
		try {
			ByteBuffer bb = createByteBuffer();
			ByteBuffer resBuffer = tcpCleint.executeQueryAsync(bb, tr);
			log.debug("response from alertManager-{}", resBuffer);
			// The reply is parsed against opcode 35, the same type written in the request header.
			completeRes = BufferUtility.createResponseDTO((byte) 35, resBuffer);
			log.debug("Status code from AE {}", completeRes.getStatus());
			// A non-200 status is turned into an AlertException so the catch below logs it;
			// completeRes is already assigned here, so the caller still gets that status.
			if (completeRes.getStatus().getHttpCode() != HttpURLConnection.HTTP_OK) {
				throw new AlertException(completeRes.getStatus().getHttpCode(), completeRes.getStatus().getCode(),
						completeRes.getStatus().getMsg(), completeRes.getStatus().getDetailedMsg());
			}

		} catch (AlertException e) {
			// If the exception came from createByteBuffer, the returned response is the empty one
			// created above.
			log.error("Exception has occured while sending alerts to AlertEngine", e);
		} catch (TCPClientException e) {
		      log.error("Exception has occured in updateActiveEvents method", e);
		      // Transport failures are recorded in the returned status rather than rethrown.
		      completeRes.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
		}
		return completeRes;

	}

	public ByteBuffer createByteBuffer() throws AlertException {
		try {
			bb = SocketUtils.init(bb);
			// write the body part
			int bufferSize = writeDataBuffer();

			// write the header
			bb.putInt(0, bufferSize - 4);
			bb.flip();
			log.debug("inti event messageSize: {}", bufferSize);
			return bb;
		}

		catch (Exception e) {
			throw new AlertException(HttpURLConnection.HTTP_INTERNAL_ERROR, 114,
					"Request parsing error/validation error",
					"Exception has occured in createByteBuffer method" + e.getMessage(), e);
		}

	}
	
	/**
	 * Returns the end position, which is the total message size used for the length patch.
	 */
	private  int writeDataBuffer() throws AlertException 
	{
		SocketUtils.writeMsgHeader(bb, 0, (short) 35, (byte) 1, (byte) 0, (short) 0, 10);
		log.debug("writeMsgHeader: {}", bb.position());
		
		writeActiveAlertsToBuffer();
    
		return bb.position();
	}
	
	/**
	 * Layout: rule count as an int, a flag byte (1 when availableRules is non-empty), and three
	 * skipped bytes. Each rule then gets its id, its highest active id as a long, its event count
	 * and each event's fields. Rules with no events still appear, with a count of 0.
	 */
	private void writeActiveAlertsToBuffer() {

		Map<Integer, List<ActiveEvent>> ruleWiseAlert = getRuleWiseAlert();
		Map<Integer, Long> ruleWiseAlerts = getRuleWiseAlerts();
		log.info("Number of rules associated with alert -{}", ruleWiseAlert.size());
		// write the number of rules
		bb.putInt(ruleWiseAlert.size());
		if (availableRules != null && availableRules.size() > 0) {
			bb.put((byte) 1);
		} else {
			bb.put((byte) 0);
		}
		bb.position(bb.position() + 3);
		for (Map.Entry<Integer, List<ActiveEvent>> entry : ruleWiseAlert.entrySet()) {
			int ruleId = entry.getKey();
			bb.putInt(ruleId);
			// A rule with no entry in maxEventIds is sent with 0 as its highest id.
			Long maxAlertId = ruleWiseAlerts.get(ruleId);
			if (maxAlertId != null) {
				bb.putLong(maxAlertId);
			} else {
				bb.putLong(0);
			}

			List<ActiveEvent> alerts = entry.getValue();
			// write number of alerts associated with current rule
			bb.putInt(alerts.size());

			for (ActiveEvent event : alerts) {

				// The active id is narrowed to an int before writing.
				bb.putInt((int) event.getActiveId());
				bb.putLong(event.getSt());
				bb.putLong(event.getEt());
				bb.put(event.getReason());
				bb.put(event.getSeverity());
				bb.put(event.getPrevSeverity());

				// Severity-5 events get a zero-length current value here and zero conditions
				// further down.
				if (event.getSeverity() != 5) {
					// write length
					byte[] curV = (event.getCurrentValue() + "\0").getBytes();
					short curVLength = (short) curV.length;
					bb.putShort(curVLength);
					// write actual value
					bb.put(curV);
				} else {
					// write length
					bb.putShort((short) 0);
				}

				// write metrics
				if (event.getMetrics() != null) {

					// write number of metrics
					bb.putInt(event.getMetrics().size());

					// write metric content.
					for (Metric metric : event.getMetrics()) {

						// metric name
						// write the length
						byte[] m = (metric.getName() + "\0").getBytes();
						// Single-byte lengths above 127 wrap to negative byte values.
						byte mLength = (byte) m.length;
						bb.put(mLength);
						// write the actual value
						bb.put(m);

						// The tag count is taken from the first subject only and written once for
						// all subjects; with no subjects it is 0.
						int subjectL = metric.getSubject().size();
						int tagL = 0;

						if (subjectL > 0) {
							tagL = metric.getSubject().get(0).getTags().size();
						}
						// write the number of tags associate with each subject and subject count.
						bb.put((byte) tagL);
						bb.putShort((short) subjectL);

						for (Subject subject : metric.getSubject()) {

							// write subjects for current metric
							for (HierarchyInfo tag : subject.getTags()) {

								// write key length
								byte[] k = (tag.getKey() + "\0").getBytes();
								byte kL = (byte) k.length;
								bb.put(kL);
								// write actual value
								bb.put(k);

								// write value length
								byte[] v = (tag.getValue() + "\0").getBytes();
								byte vL = (byte) v.length;
								bb.put(vL);
								// write actual value
								bb.put(v);
								// write mode
								bb.put(tag.getMode());
							}

							// write double field
							if (subject.getValue() == null) {
								// With no subject value the metric's own value is written;
								// otherwise the text is parsed, and non-numeric text fails
								// createByteBuffer with code 114.
								bb.putDouble(metric.getValue());
							} else {
								bb.putDouble(Double.parseDouble(subject.getValue()));
							}
						}

					}

				} else {
					// A null metric list is written as a count of 0.
					bb.putInt(0);
				}
				if (event.getSeverity() != 5) {
					// write expression
					ArrayList<Condition> conditions = event.getConditions().getConditionList();
					if (conditions != null) {
						// write number of conditions associated with current alert.
						bb.put((byte) conditions.size());

						for (Condition condition : conditions) {
							// write name length
							byte[] cV = (condition.getName() + "\0").getBytes();
							byte cL = (byte) cV.length;
							bb.put(cL);
							// write actual value
							bb.put(cV);
						}
					} else {
						bb.put((byte) 0);
					}
				} else {
					// write number of conditions.
					bb.put((byte) 0);
				}

				if (event.getRuleInfo() != null) {
					// write ruleinfo length and value
					// write length
					byte riL = (byte) (event.getRuleInfo().length() + 1);
					bb.put(riL);
					// write actual value
					byte[] riV = (event.getRuleInfo() + "\0").getBytes();
					bb.put(riV);
				} else {
					// write ruleInfo length.
					bb.put((byte) 0);
				}

			}
		}
	}

	/**
	 * Keeps the largest active id per rule; entries (3,10), (3,25) and (3,7) give 3 mapped to 25.
	 */
	private Map<Integer, Long> getRuleWiseAlerts() {

		Map<Integer, Long> ruleWiseAlert = new HashMap<Integer, Long>();
		for (RuleWiseLastActiveEventId ae : maxEventIds) {
			if (ruleWiseAlert.get(ae.getRuleId()) == null) {
				ruleWiseAlert.put(ae.getRuleId(), ae.getActiveId());
			} else {
				long maxAlertId = ruleWiseAlert.get(ae.getRuleId());
				if (maxAlertId < ae.getActiveId()) {
					ruleWiseAlert.replace(ae.getRuleId(), ae.getActiveId());
				}
			}
		}
		return ruleWiseAlert;
	}

	/**
	 * Seeds every available rule with an empty list, then adds events whose type is not 0,
	 * severity not 4 and rule id not -2. Events for rules outside availableRules get their own
	 * list and are sent as well.
	 */
	private Map<Integer, List<ActiveEvent>> getRuleWiseAlert() {
		Map<Integer, List<ActiveEvent>> ruleWiseAlerts = new HashMap<Integer, List<ActiveEvent>>();

		for (Rule rule : availableRules) {

			ArrayList<ActiveEvent> events = new ArrayList<>();
			ruleWiseAlerts.put(rule.getId(), events);
		}
		for (ActiveEvent ae : activeEvents) {

			if (ae.getType() != 0 && ae.getSeverity() != 4 && ae.getRuleId() != -2) {

				List<ActiveEvent> ruleList = ruleWiseAlerts.get(ae.getRuleId());
				if (ruleList == null) {
					ruleList = new ArrayList<>();
					ruleList.add(ae);
					ruleWiseAlerts.put(ae.getRuleId(), ruleList);
				} else {
					ruleList.add(ae);
				}

			}
		}
		return ruleWiseAlerts;
	}
	
    /**
     * Passes the reply message to the event processor with type value 1.
     */
    public void generateEvent(CompleteResponse response) {
    	processEvent.createInfoEvent((byte) 1, response.getResponseData().getMsg());
    }

}
