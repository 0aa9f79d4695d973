/*
 * Runnable that clears the events of one EventRequest. run looks up the status of the connection
 * named by tr. When it is "Active", the request is encoded with EventClearRequestHandler, sent
 * through the shared TCP client and decoded, and the events are force-cleared through
 * EventProcessor if the reply carries data. Otherwise the events are force-cleared directly
 * without contacting the engine. Both the request and tr must be set through the constructor or
 * setters before run.
 */
package com.dorrerio.alert.event.processor;

import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.event.processor.handler.EventClearRequestHandler;
import com.dorrerio.alert.event.processor.handler.EventClearResponseHandler;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.exception.TCPClientException;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.SocketUtils;
import com.dorrerio.common.pool.socket.TCPCleint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;

public class EventClearProcessor implements Runnable {

	public static final Logger log = LogManager.getLogger(EventClearProcessor.class);
	private EventRequest evReq;
	private String tr;

	/**
	 * A single static client is shared by all instances and threads.
	 */
	private static TCPCleint tcpCleint = new TCPCleint();

	@Autowired
	private EventProcessor processEvent;

	public EventClearProcessor() {

	}

	public EventClearProcessor(EventRequest evReq) {
		this.evReq = evReq;
	}

	/**
	 * This method is used to set event data request
	 * @param evReq
	 */
	public void setEventClearRequest(EventRequest evReq) {
		this.evReq = evReq;
	}

	/**
	 * This method is used to set trId
	 * @param tr
	 */
	public void setTr(String tr) {
		this.tr = tr;
	}

	@Override
	public void run() {
		try {
			log.info("Starting Config Processor thread with request - {}", evReq);
			// A status other than "Active" skips the engine round-trip entirely.
			if(SocketUtils.getTRStatus(tr).equals("Active")) {
				CompleteResponse response = clearedEvents();
				log.debug("complete response from TSDB -- {}", response);
				// A reply without data clears nothing.
				if (response.getResponseData() != null) {
					generateEvent(response);
				}
			} else {
				processEvent.forceClearEvent(evReq.getEvents());
			}
		} catch (AlertException e) {
			log.error("Exception has occured while dealing with config Processor for operation type -{}", evReq.getOpType(), e);
		} catch(Exception e) {
			log.error("Exception has occured while dealing with config Processor for operation type -{}", evReq.getOpType(), e);
		}
	}

	/**This method will create byte buffer and send the data to engine and will create the response object.
	 * @throws AlertException
	 */
	public CompleteResponse clearedEvents() throws AlertException {
		CompleteResponse completeRes = new CompleteResponse();
		try {
			// A validation failure throws AlertException up to run, while TCP failures below are
			// turned into a status on the returned response.
			validateDataRequest(evReq);
			log.debug("Config request from Alert Manager");
			EventClearRequestHandler req = new EventClearRequestHandler(evReq);
			ByteBuffer bb = req.createByteBuffer();

			ByteBuffer resBuffer = tcpCleint.executeQueryAsync(bb, tr);

			EventClearResponseHandler res = new EventClearResponseHandler();
			log.debug("Config response from AlertEngine-{}",  resBuffer);
			completeRes = (res.createResponseDTO(evReq, resBuffer));
		}catch (TCPClientException e) {
			log.error("Exception has occured in applyConfig method", e);			
			// The status copies the HTTP code, code and both messages from the exception.
			completeRes.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
		}
		return completeRes;
	}

	/**This method will validate request
	 * @param eventReq
	 * @throws AlertException
	 */
	private void validateDataRequest(EventRequest eventReq) throws AlertException {
		// Only a null events list is rejected; an empty list passes and is sent.
		if (eventReq.getEvents() == null) {
			throw new AlertException(400, 120,
					"Data Not Available", "Configuration not available");
		}  
	}

	/**
	 * This method will force clear the events of the request
	 * @param response
	 */
	public void generateEvent(CompleteResponse response) {
		// Clears the request's own events through EventProcessor.
		processEvent.forceClearEvent(evReq.getEvents());
	}
}
