/*
 * Turns the engine's reply to an event request into a CompleteResponse. It reads the message
 * header and rejects a reply whose opcode matches neither the request's opcode nor the error
 * opcode. It then reads the response-time header and either turns an error body into a Status or
 * stores the timing and the parsed body. The parse calls consume the buffer in sequence, so their
 * order must stay as written. A null buffer returns a CompleteResponse on which this method has
 * set nothing.
 */
package com.dorrerio.alert.event.processor.handler;

import com.dorrerio.alert.common.BufferUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.ManagerErrorCodes;
import com.dorrerio.alert.common.ResponseHelper;
import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.net.HttpURLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class EventClearResponseHandler implements ResponseHelper {

	private final static Logger log = LogManager.getLogger(EventClearResponseHandler.class);

	public EventClearResponseHandler() {
	}

	@Override
	public <T> CompleteResponse createResponseDTO(T req, ByteBuffer response) throws AlertException {

		// The cast sits outside the try, so a req that is not an EventRequest throws
		// ClassCastException unwrapped instead of an AlertException.
		EventRequest eventClaerRes = (EventRequest) req;
		CompleteResponse completeRes = new CompleteResponse();

		try {
			if (response != null) {

				MessageHeader messageHeader = SocketUtils.parseMsgHeader(response);
				/* set the msg header with completeResponse. */
				completeRes.setHeader(messageHeader);
				log.info("Message Header on response of global configuration reques type {}", messageHeader);

				// The expected reply opcode is derived from the request's op type and compared
				// against the header just read.
				byte reqOpcode = CommonUtility.getOpcode((byte) eventClaerRes.getOpType());

				/* Check request opcode and response opcode is match or not. */
				/* Check error opcode from AlertEngine */
				if ((reqOpcode != messageHeader.getOpcode())
						&& (messageHeader.getOpcode() != ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE)) {
					// Overwriting the header's opcode makes callers reading the header see the
					// error opcode too. The status becomes 400 with code 1002, and the rest of the
					// buffer is left unread.
					messageHeader.setOpcode((short) ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE);
					completeRes.setStatus(new Status(HttpURLConnection.HTTP_BAD_REQUEST, 1002, "Invalid OpCode",
							"Invalid OpCode sent from AlertEngine in response of global configuration API"));
					return completeRes;
				}

				/* Parse response time header */
				ResponseTimeHeader resTimeHeader = SocketUtils.parseRtHeader(response);
				log.info("ResponseTimeHeader on response of global configuration reques type {} ",
						eventClaerRes.getOpType(), resTimeHeader);

				// Reached when the opcode is either the request's own or the error opcode; only
				// the latter goes down the error branch.
				if (messageHeader.getOpcode() == ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {

					/* Parse TSDB error message */
					completeRes.setStatus(SocketUtils.parseTSDBErrorMessage(response, resTimeHeader.getTsdbNodes(),
							resTimeHeader.getTsdbRespTime()));
					return completeRes;
				} else {

					completeRes.setResponseTime(resTimeHeader);
					// Success path: timing and body are stored and no status is set here.
					completeRes.setResponseData(BufferUtility.readConfigResponse(response));
				}

			} else {
				// No reply bytes: only logged, and the returned object carries no header, status
				// or data from this method.
				log.debug("Data has not recived from AlertEngine to parse for request type- {}",
						eventClaerRes.getOpType());
			}
		} catch (Exception e) {
			// Any exception from the parse helpers becomes an AlertException with HTTP 500 and
			// code 113.
			throw new AlertException(HttpURLConnection.HTTP_INTERNAL_ERROR, 113,
					"TSDB response parse error",
					"Exception has occured in createByteBuffer method" + e.getMessage(), e);
		}

		log.debug("TSDB GLOBAL CONFIG RES: {}", completeRes);
		return completeRes;

	}
}
