/*
 * Turns the raw socket reply to a maintenance request into a CompleteResponse. The message header
 * and the response-time header are parsed in that order from the buffer, and the header opcode
 * then selects either a TSDB error status or the normal configuration payload read by
 * BufferUtility.
 */
package com.dorrerio.alert.maintenance.processor.handler;

import com.dorrerio.alert.common.BufferUtility;
import com.dorrerio.alert.common.ManagerErrorCodes;
import com.dorrerio.alert.common.ResponseHelper;
import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.common.pool.socket.SocketUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class MaintenanceResponseHandler implements ResponseHelper {
  private static final Logger log = LogManager.getLogger(MaintenanceResponseHandler.class);

  @Override
  public <T> CompleteResponse createResponseDTO(T req, ByteBuffer response) throws AlertException {
    // The cast sits outside the try, so a request of another type throws ClassCastException rather
    // than AlertException.
    MaintenanceRequest maintenanceReq = (MaintenanceRequest) req;
    CompleteResponse completeRes = new CompleteResponse();
    try {
      if (response != null) {
        MessageHeader messageHeader = SocketUtils.parseMsgHeader(response);
        ResponseTimeHeader resTimeHeader = SocketUtils.parseRtHeader(response);
        if (messageHeader.getOpcode() == ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {
          // The error path sets only the status and returns at once, skipping the response-time
          // and data fields and the final debug log.
          completeRes.setStatus(SocketUtils.parseTSDBErrorMessage(response, resTimeHeader.getTsdbNodes(), resTimeHeader.getTsdbRespTime()));
          return completeRes;
        } else {
          log.info("Message Header on response of global configuration reques type {} - {}", maintenanceReq.getOpType(), messageHeader);
          completeRes.setResponseTime(resTimeHeader);
          completeRes.setResponseData(BufferUtility.readConfigResponse(response));
        }
      } else {
        // A null buffer is not treated as an error: the caller gets an empty CompleteResponse.
        log.debug("Data has not recived from AlertEngine to parse for request type- {}", maintenanceReq.getOpType());
      }
    } catch (Exception e) {
      // Parse failures are wrapped with status 500 and code 113.
      throw new AlertException(500, 113, "TSDB response parse error", "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
    log.debug("TSDB RES: {}", completeRes);
    return completeRes;
  }
}
