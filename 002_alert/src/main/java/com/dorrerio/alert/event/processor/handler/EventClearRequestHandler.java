/*
 * Builds the binary request that asks the engine to clear events. createByteBuffer resets the
 * shared buffer and has writeDataBuffer write a type-36 message header, an operation byte with
 * padding, and the events grouped by rule. It then patches the total length into offset 0 and
 * flips the buffer. The buffer field carries state between these steps, so the header must be
 * written first and the length patched last.
 */
package com.dorrerio.alert.event.processor.handler;

import com.dorrerio.alert.common.RequestHelper;
import com.dorrerio.alert.config.processor.handler.ConfigRequestHandler;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class EventClearRequestHandler implements RequestHelper {

	private final static Logger log = LogManager.getLogger(ConfigRequestHandler.class);
	/**
	 * Source of the events to clear; it must be set through the second constructor before
	 * createByteBuffer, which reads it without a null check.
	 */
	private EventRequest evReq;
	/**
	 * Reused on every createByteBuffer call and handed to SocketUtils.init to be reset before
	 * writing.
	 */
	private ByteBuffer bb;

	public EventClearRequestHandler() {

	}

	public EventClearRequestHandler(EventRequest eventReq) {
		this.evReq = eventReq;
	}

	/**
	 * Returns the buffer flipped and ready to send; any exception while writing is wrapped as an
	 * AlertException with HTTP 500 and code 114.
	 */
	@Override
	public ByteBuffer createByteBuffer() throws AlertException {
		try {
			log.debug("Data Request DTO: {}", evReq);
			bb = SocketUtils.init(bb);
			int bufferSize = writeDataBuffer();

			// The stored length leaves out the four bytes at index 0 that hold it, so 100 bytes
			// written stores 96.
			bb.putInt(0, bufferSize - 4);
			// Flipping sets the limit to the bytes written and the position back to 0, so the
			// caller reads the whole message from the start.
			bb.flip();
			log.debug("under createByteBuffer: messageSize: {}, msgType: {}", bufferSize, evReq.getOpType());
			return bb;
		}

		catch (Exception e) {
			throw new AlertException(HttpURLConnection.HTTP_INTERNAL_ERROR, 114,
					"Request parsing error/validation error",
					"Exception has occured in createByteBuffer method for configuration " + e.getMessage(), e);
		}
	}

	/**
	 * The returned position is the total message size, because writing starts right after init and
	 * nothing rewinds in between.
	 */
	private int writeDataBuffer() throws AlertException {
		SocketUtils.writeMsgHeader(bb, 0, (short) 36, (byte) 1, (byte) 0, (short) 0, 10);
		setOperation(bb);
		writeClearedEventToBuffer(bb);
		log.debug("writeConfigToBuffer: {}", bb.position());

		return bb.position();
	}

	private void setOperation(ByteBuffer buffer) {
		// operation byte followed by 7 bytes of padding
		buffer.put((byte) 1);
		// Moving the position skips the padding without writing, so those seven bytes keep
		// whatever the buffer held there.
		buffer.position(buffer.position() + 7);
	}

	/**
	 * Groups active ids by rule, skipping rule id -2, and writes a rule count, then for each rule
	 * its id, the id count and each id as a long. Events (7,10), (7,11) and (-2,3) give 1, 7, 2,
	 * 10, 11. Rule order follows HashMap iteration, and ids keep input order with duplicates kept.
	 */
	public void writeClearedEventToBuffer(ByteBuffer bb) {

		Map<Integer, List<Long>> clearEventsMap = new HashMap<Integer, List<Long>>(0);
		evReq.getEvents().forEach(e -> {
			if (e.getRuleId() != -2) {
				if (clearEventsMap.get(e.getRuleId()) != null) {
					clearEventsMap.get(e.getRuleId()).add(e.getActiveId());
				} else {
					List<Long> evIds = new ArrayList<Long>(0);
					evIds.add(e.getActiveId());
					clearEventsMap.put(e.getRuleId(), evIds);
				}
			}
		});
		// An empty or fully skipped event list writes a count of 0 and nothing after it.
		bb.putInt(clearEventsMap.size());
		log.debug("rule size: {}", clearEventsMap.size());
		for (Map.Entry<Integer, List<Long>> ruleIds : clearEventsMap.entrySet()) {
			bb.putInt(ruleIds.getKey());
			log.debug("rule Id: {}", ruleIds.getKey());
			bb.putInt(ruleIds.getValue().size());
			log.debug("Active alert size: {}", ruleIds.getValue().size());
			ruleIds.getValue().forEach(evId -> {
				bb.putLong(evId);
				log.debug("Active Id: {}", evId);
			});
		}
	}

}
