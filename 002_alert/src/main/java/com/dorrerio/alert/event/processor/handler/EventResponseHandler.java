/*
 * Decodes a binary alert-engine reply held in a MINA ByteBuffer into a CompleteResponse and passes
 * it to the EventProcessor when it carries an event. run() calls readEventResponse(), which reads
 * the message header and the response-time header. It stops early on the TSDB error opcode or on a
 * zero response type; otherwise it reads the response-time detail and then the nested alert
 * records through parseResponseEvent. Every reader consumes the same buffer in sequence, so each
 * helper must be called exactly where its section starts in the wire layout.
 */
package com.dorrerio.alert.event.processor.handler;

import com.dorrerio.alert.common.ManagerErrorCodes;
import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.common.processor.ResponseData;
import com.dorrerio.alert.common.processor.ResponseEvent;
import com.dorrerio.alert.common.processor.ResponseTimeDetails;
import com.dorrerio.alert.event.dto.AEResponseEvent;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.rule.dto.CommonEventInfo;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class EventResponseHandler implements Runnable
{

	private final static Logger log = LogManager.getLogger(EventResponseHandler.class);

	/**
	 * Its position advances with every read and is never rewound here, so one handler instance can
	 * decode the buffer only once; set it through the constructor or setResponse before run.
	 */
	private ByteBuffer response;

	@Autowired
	private EventProcessor ep;
	
	public EventResponseHandler()
	{
	}
	
	public EventResponseHandler(ByteBuffer r)
	{
		response = r;
	}

	public void setResponse(ByteBuffer r)
	{
		response = r;
	}
	@Override
	public void run()
	{
		try
		{
			CompleteResponse res = readEventResponse();

			// A null result means the response type was zero and there is nothing to process.
			if(res != null)
			{
				// The TSDB-error case and the missing-buffer case both leave the ResponseEvent
				// unset, so neither is forwarded.
				if (res.getResponseEvent() != null)
					ep.processEvent(res);
			}
		}
		catch (AlertException e)
		{
			// readEventResponse turns every parse failure into an AlertException, so a bad buffer
			// ends here as a log entry instead of escaping the runnable.
			log.error("Exception in parsing new Event response buffer - {}",e);
		}
	}


	/**
	 * Returns one of four things: a fully filled event; an event holding only the header and
	 * status on the TSDB error opcode; an empty event when no buffer is set; or null when the
	 * response type is zero.
	 */
	public CompleteResponse readEventResponse() throws AlertException
	{
		CompleteResponse event = new CompleteResponse();

		try
		{
			if (response!= null)
			{
				// The message header sits at the start of the buffer and the response-time header
				// follows it, so these two reads must come first and in this order.
				MessageHeader messageHeader = SocketUtils.parseMsgHeader(response);
				log.info("Message Header to generate Event - {}",messageHeader);
				// Reading message header
				event.setHeader(messageHeader);

				// Reading  rtHeader
				ResponseTimeHeader resTimeHeader = SocketUtils.parseRtHeader(response);
				log.info("Response time to generate Event - {}",resTimeHeader);

				// 999 is the TSDB error opcode
				if (messageHeader.getOpcode() == ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {
					// On the error opcode, the rest of the buffer is read as an error message,
					// using the node and response-time values from the header. The response time
					// and the event stay unset.
					event.setStatus(SocketUtils.parseTSDBErrorMessage(response, resTimeHeader.getTsdbNodes(), resTimeHeader.getTsdbRespTime()));
					return event;
				}

				event.setResponseTime(resTimeHeader);
				
				
				// The type travels as an 8-byte long, and the cast keeps only its low 8 bits; for
				// example, a long of 257 becomes 1.
				byte Value =(byte) response.getLong();
				event.setResponseType(Value);
				log.info("ResponseType --> {} ", event.getResponseType());
				// A zero type means no alert yet, and returning null makes run skip processing.
				if (event.getResponseType() == 0)
				{
					log.info("No alert got yet waiting for next alert");
					return null; 
				}

				// The response-time detail precedes the event section, so this read must come
				// before parseResponseEvent.
				event.setResponseData(readRTDetail(response));

				event.setResponseEvent(parseResponseEvent(response));
			}
			else {
				log.debug("Data has not recived from AlertEngine to parse.");
			}
		}
		catch (AlertException e) {
			throw e;
		} catch (Exception e) 
		{
			// Any other failure, such as reading past the end of the buffer, is wrapped as
			// AlertException 500/113 so that callers handle a single exception type.
			throw new AlertException(500, 113, "TSDB response parse error", "Exception has occured in createByteBuffer method" + e.getMessage(), e);
		}
		log.debug("TSDB Alert RES: {}",event);
		return event;
	}

	/**
	 * Consumes a fixed 6-byte block: a 2-byte TSDB id followed by a 4-byte response time.
	 */
	public static ResponseData readRTDetail(ByteBuffer response)
	{
		ResponseData responseData = new ResponseData();

		ResponseTimeDetails rtDetails = new ResponseTimeDetails();
		rtDetails.setTsdbId(response.getShort());
		rtDetails.setTsdbRT(response.getInt());
		log.info("ResponseType tsdb  id --> {}, RT --> {} ",rtDetails.getTsdbId(), rtDetails.getTsdbRT());

		responseData.setRtDetails(rtDetails);
		return responseData;
	}

	/**
	 * Every read advances the shared buffer, so the reads must follow the wire layout exactly. If
	 * parsing fails, the error is logged and thrown, so no partial event is processed.
	 */
	private  ResponseEvent parseResponseEvent(ByteBuffer bb) throws AlertException
	{
		ResponseEvent responseEvent = new ResponseEvent();
		try
		{
			// Section layout: an int rule id, an int tr and an int alert count, then one
			// variable-length record per alert.
			responseEvent.setRuleId(bb.getInt());
			responseEvent.setTr(bb.getInt());

			List<AEResponseEvent> alertList = new ArrayList<>();
			int alertCount =bb.getInt();
			log.info("parseResponseEvent rule id-{}, tr-{}, alertCount-{}",responseEvent.getRuleId(),responseEvent.getTr(),alertCount);
			for(int i = 0; i < alertCount; i++)
			{
				AEResponseEvent aerEvent = new AEResponseEvent();
				// The fixed part of each alert is an int id, a start-time long, an end-time long
				// and single bytes for reason, severity and previous severity, 23 bytes in all.
				aerEvent.setAlertId(bb.getInt());
				aerEvent.setSt(bb.getLong());
				aerEvent.setEt(bb.getLong());
				aerEvent.setReason(bb.get());
				aerEvent.setSeverity(bb.get());
				aerEvent.setPrevSeverity(bb.get());

				log.info("alert id-{}, start time-{}, End time-{}, Reason-{}, severity-{}, prevSeverity-{}", aerEvent.getAlertId(),aerEvent.getSt(),aerEvent.getEt(),aerEvent.getReason(),aerEvent.getSeverity(),aerEvent.getPrevSeverity());
				// The current value is prefixed by a 2-byte length, and its bytes are decoded with
				// the platform default charset.
				int cvLength= bb.getShort();
				byte[] cv = new byte[cvLength];
				bb.get(cv, 0, cvLength);
				aerEvent.setCurrentValue(new String(cv));

				ArrayList<Metric> metrics = new ArrayList<>();

				int metricLength = bb.getInt();
				log.info("parseResponseEvent current Value-{}, metricLength-{}",aerEvent.getCurrentValue(),metricLength);
				for(int m = 0; m < metricLength; m++)
				{
					Metric metric = new Metric();

					// The metric count is an int, but each metric name length is a single signed
					// byte.
					int nameLength = bb.get();
					byte[] name = new byte[nameLength];
					bb.get(name, 0, nameLength);
					metric.setName(new String(name));

					// All subjects of a metric share the same tag count nTag. Each subject carries
					// nTag key/value/mode triples, one g-tag block and a double value, in that
					// order.
					byte nTag = bb.get();
					byte nSub = bb.get();
					log.info("nameLength-{}, name-{}, nSub-{}", nameLength, new String(name), nSub);
					ArrayList<Subject> subjects = new ArrayList<>(); 
					List<List<HierarchyInfo>> metricGTags = new ArrayList<>();
					for(int scount = 0; scount < nSub; scount++)
					{
						Subject subject = new Subject();
						ArrayList<HierarchyInfo> tags = new ArrayList<>();
						log.info("tl-{}",nTag);
						for(int j = 0; j < nTag; j++)
						{
							HierarchyInfo hInfo = new HierarchyInfo();
							byte kl = bb.get();
							byte[] k = new byte[kl];
							bb.get(k, 0, kl);
							hInfo.setKey(new String(k));
							log.info("kl-{}, k-{}", kl, new String(k));
							byte vl = bb.get();
							byte[] v = new byte[vl];
							bb.get(v, 0, vl);
							log.info("vl-{}, v-{}", vl, new String(v));

							hInfo.setValue(new String(v));
							hInfo.setMode(bb.get());
							log.info("mode-{}", hInfo.getMode());

							// The customer and application tags are still consumed from the
							// buffer, which keeps the read position aligned, but they are not kept
							// in the subject's tags.
							if(!hInfo.getKey().equals("customer") && !hInfo.getKey().equals("application")) {
								tags.add(hInfo);

							}
						}
						subject.setTags(tags);
						// metricGTags gains one list per subject and is set on the metric on every
						// pass. With nSub = 3, the metric ends up holding 3 lists in subject
						// order.
						metricGTags.addAll(parseGTags(bb));
						metric.setgTags(metricGTags);
						// The double is stored as its string form; for example, 2.5 becomes "2.5".
						subject.setValue(String.valueOf(bb.getDouble()));
						subjects.add(subject);
					}
					metric.setSubject(subjects);
					// The metric value comes from the first subject only. When nSub is 0, the
					// value stays unset.
					if (subjects.size() > 0 && subjects.get(0).getValue() != null) {
						metric.setValue(Double.parseDouble(subjects.get(0).getValue()));
					}		
					metrics.add(metric);
				}
				aerEvent.setMetric(metrics);
				// After the metrics come the condition names, then the rule info with a one-byte
				// length prefix.
				aerEvent.setConditions(readConditionFromBuffer(bb));

				int ruleInfoLength = bb.get();
				byte[] ruleInfoname = new byte[ruleInfoLength];
				bb.get(ruleInfoname, 0, ruleInfoLength);
				log.info("ruleInfoLength-{}, ruleInfoname-{}", ruleInfoLength, ruleInfoname);
				aerEvent.setRuleInfo(new String(ruleInfoname));

				log.info("Complete aerEvent-{}", aerEvent);
				alertList.add(aerEvent);
			}
			responseEvent.setAlerts(alertList);
		}
		catch(Exception e)
		{
			log.error("Exception while reading active alert-{}", e);
			throw new AlertException(500, 113, "TSDB response parse error", "Exception while reading active alert" + e.getMessage(), e);
		}
		log.info("parseResponseEvent current metric-{}",responseEvent);
		return responseEvent;
	} 

	// Reads the condition names of an alert
	private ArrayList<CommonEventInfo> readConditionFromBuffer(ByteBuffer bb) {

		ArrayList<CommonEventInfo> conditionList = new ArrayList<>();

		// The condition count and each name length are single signed bytes read straight from the
		// buffer.
		int totalCondition = bb.get();
		log.info("totalCondition-{}", totalCondition);

		for(int i = 0; i < totalCondition; i++){
			CommonEventInfo condition = new CommonEventInfo();

			byte cl = bb.get();
			log.info("totalCondition cl -{}",cl);
			byte[] c = new byte[cl];
			bb.get(c, 0, cl);
			condition.setName(new String(c));
			log.info("condition name cl -{}",condition.getName());
			
			conditionList.add(condition);
		}	
		return conditionList;
	}


	private static List<HierarchyInfo> parseTagt(ByteBuffer bb)
	{
		// Masking with 0xff lets the count and lengths range from 0 to 255; a byte of 0xC8 gives
		// 200 rather than -56.
		int tagMemberCount = bb.get() & 0xff;
		log.info("tagMemberCount-{}",tagMemberCount);
		List<HierarchyInfo> gTagList = new ArrayList<>();
		for (int i = 0; i < tagMemberCount; i++)
		{
			int tagNameLen = bb.get() & 0xff;
			log.info("gTag key length-{}",tagNameLen);
			byte[] tag = new byte[tagNameLen];
			bb.get(tag, 0, tagNameLen);
			String key = new String(tag);
			log.info("gTag key-{}",key);
			
			int tagValueLen = bb.get() & 0xff;
			log.info("gTag value length-{}",tagValueLen);
			byte[] value = new byte[tagValueLen];
			bb.get(value, 0, tagValueLen);
			String val = new String(value);
			log.info("gTag val-{}",val);
			
			// The mode byte is stored as read, without masking.
			byte mode = bb.get();

			HierarchyInfo gTag = new HierarchyInfo();
			gTag.setKey(key);
			gTag.setValue(val);
			gTag.setMode(mode);
			gTagList.add(gTag);
		}
		return gTagList;
	}

	public static List<List<HierarchyInfo>> parseGTags(ByteBuffer bb)
	{
		// g-tags - per metric
		List<List<HierarchyInfo>> gtagsList = new ArrayList<List<HierarchyInfo>>();
		// Each call consumes exactly one tag block and yields a list with a single inner list.
		gtagsList.add(parseTagt(bb));
		return gtagsList;
	}
}
