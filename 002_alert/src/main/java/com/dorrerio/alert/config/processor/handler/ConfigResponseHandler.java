/*
 * Decodes the alert engine's reply to a global configuration request into a CompleteResponse. It
 * reads the message header first, then the response time header, and the config body only on
 * success, so the read order must match the frame layout. A reply opcode that is neither the
 * request's opcode nor the error opcode gives a 400 status. The error opcode gives the engine's
 * parsed error status, and a null reply gives an otherwise empty response.
 */
package com.dorrerio.alert.config.processor.handler;

import com.dorrerio.alert.common.BufferUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.ManagerErrorCodes;
import com.dorrerio.alert.common.ResponseHelper;
import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.SocketUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class ConfigResponseHandler implements ResponseHelper {
	private final static Logger log = LogManager.getLogger(ConfigResponseHandler.class);


	@Override
	public <T> CompleteResponse createResponseDTO(T req, ByteBuffer response) throws AlertException {
		// req must be a ConfigRequest. Any other type throws ClassCastException before the try
		// block, so that exception is not wrapped as an AlertException.
		ConfigRequest configReq = (ConfigRequest) req;
		CompleteResponse completeRes = new CompleteResponse();

		try {
			if (response != null) {
				MessageHeader messageHeader = SocketUtils.parseMsgHeader(response);
				completeRes.setHeader(messageHeader);
				log.info("Message Header on response of global configuration reques type {}", messageHeader);
				byte reqOpcode = CommonUtility.getOpcode(configReq.getOpType());
				// If the request opcode is echoed back, or the error opcode comes back, decoding
				// continues. Any other opcode stops here, and the header is rewritten to the error
				// opcode so that later readers of the header see an error.
				if (reqOpcode != messageHeader.getOpcode() && messageHeader.getOpcode() != ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {
					messageHeader.setOpcode((short) ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE);
					completeRes.setStatus(new Status(400, 1002, "Invalid OpCode",
							"Invalid OpCode sent from AlertEngine in response of global configuration API"));
					return completeRes;
				}

				ResponseTimeHeader resTimeHeader = SocketUtils.parseRtHeader(response);

				log.info("ResponseTimeHeader on response of global configuration reques type {} ",
						configReq.getOpType(), resTimeHeader);

				// Error replies keep the response time header out of the response and carry only
				// the parsed error status.
				if (messageHeader.getOpcode() == ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {
					completeRes.setStatus(SocketUtils.parseTSDBErrorMessage(response, resTimeHeader.getTsdbNodes(),
							resTimeHeader.getTsdbRespTime()));
					return completeRes;
				}
				completeRes.setResponseTime(resTimeHeader);
				completeRes.setResponseData(BufferUtility.readConfigResponse(response));
			} else {
				log.debug("Data has not recived from AlertEngine to parse for request type- {}", configReq.getOpType());
			}
		} catch (Exception e) {
			throw new AlertException(500, 113, "TSDB response parse error",
					"Exception has occured in createByteBuffer method" + e.getMessage(), e);
		}
		log.debug("TSDB GLOBAL CONFIG RES: {}", completeRes);
		return completeRes;
	}

}
