/*
 * Static helpers for binary messages read from and written to Mina ByteBuffers in exchanges with
 * the alert engine. createResponseDTO reads a reply in a fixed order: the message header, then the
 * response-time header, then either a TSDB error status or a config body read by
 * readConfigResponse. Each read moves the buffer position forward, so the order of reads must
 * follow the byte layout exactly.
 */
package com.dorrerio.alert.common;

import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.common.processor.ResponseData;
import com.dorrerio.alert.common.processor.ResponseTimeDetails;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class BufferUtility {

  /** log. */
  private static final Logger log = LogManager.getLogger();

  public static String getManagerIP() {

    String ip = null;
    try {
      ip = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      log.error("Unable to get the Manager IP from InetAddress.getLocalHost().getHostAddress()");
    }
    return ip == null ? "127.0.0.1" : ip;
  }

  public static void writeManagerIP(ByteBuffer bb) {
    String managerIP = getManagerIP();
    bb.put((byte) (managerIP.length() + 1));
    bb.put((managerIP + "\0").getBytes());
  }

  /**
   * This method is use for getBooleanValue value .
   * 
   * @param val:-
   */
  public static String getBooleanValue(boolean val) {
    return val ? "t" : "f";
  }

  /**
   * This method will reform the recieved data of type bytebuffer.
   * 
   * @param response:-it is the response in the format of byte buffer
   * @return reform the bytebuffer to in response
   */
  public static CompleteResponse createResponseDTO(byte operation, ByteBuffer response)
      throws AlertException {
    // Every path that returns sets a status on the result; parse failures are thrown instead.
    CompleteResponse completeRes = new CompleteResponse();
    try {

      // A null buffer skips all parsing and still ends with the 200 OK status below, leaving
      // header and data unset.
      if (response != null) {
        MessageHeader messageHeader = SocketUtils.parseMsgHeader(response);
        log.info("messageHeader {}", messageHeader);
        completeRes.setHeader(messageHeader);


        // A reply whose opcode differs from the requested one and is not the TSDB error opcode
        // gets a 400 status. The header's opcode is overwritten with the error code, and the rest
        // of the buffer is left unread.
        if ((operation != messageHeader.getOpcode()) && messageHeader.getOpcode() != ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {
          messageHeader.setOpcode((short) ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE);
          completeRes.setStatus(new Status(400, 1002,
              "Invalid OpCode",
              "Invalid OpCode sent from AlertEngine in Response of init active events"));

          return completeRes;
        }
        ResponseTimeHeader resTimeHeader = SocketUtils.parseRtHeader(response);

        log.info("Message Header on response of rule for request type {} - {},", operation,
            resTimeHeader);

        // For the error opcode, the remaining bytes hold an error status, parsed with the node and
        // timing values from the response-time header.
        if (messageHeader.getOpcode() == ManagerErrorCodes.TSDB_QUERY_ERROR_OP_CODE) {
          completeRes
              .setStatus(SocketUtils.parseTSDBErrorMessage(response, resTimeHeader.getTsdbNodes(),
                  resTimeHeader.getTsdbRespTime()));

          return completeRes;
        }
        completeRes.setResponseTime(resTimeHeader);
        completeRes.setResponseData(readConfigResponse(response));
      } else {
        log.debug("Data has not recived from AlertEngine to parse for request type- {}", operation);
      }
    } catch (Exception e) {

      // Any parse failure, such as a buffer that ends early, becomes an AlertException with codes
      // 500 and 113, with the cause's message appended.
      throw new AlertException(500, 113,
          "TSDB response parse error",
          "Exception has occured in creating response by reading bytebuffer coming from alert engine"
              + e.getMessage(),
          e);
    }
    completeRes.setStatus(new Status(200, 0, "OK",
        " Received response from AlertEngine for init event"));
    log.debug("AlertEngine Response for operation type:{} is {}", operation, completeRes);

    return completeRes;
  }

  /**
   * This method reads a status (code, message and detailed message) from the bytebuffer.
   *
   * @param response:-it is the response in the format of byte buffer
   * @return the parsed status
   */
  public static Status parseStatus(ByteBuffer response) throws AlertException {
    // Reads an int code, then an int length and that many message bytes, then an int length and
    // that many detail bytes; the HTTP code is always set to 200. For example, code 5 with lengths
    // 2 and 0 consumes 4 + 4 + 2 + 4 = 14 bytes.
    Status status = new Status();
    status.setCode(response.getInt());
    int msgLength = response.getInt();
    byte[] msg = new byte[msgLength];
    response.get(msg, 0, msgLength);
    status.setMsg(new String(msg));

    int dmsgLength = response.getInt();
    byte[] dmsg = new byte[dmsgLength];
    response.get(dmsg, 0, dmsgLength);
    status.setDetailedMsg(new String(dmsg));
    status.setHttpCode(200);

    return status;
  }

  /**
   * This method will reform the recieved data of type bytebuffer.
   * 
   * @param response:-it is the response in the format of byte buffer
   * @return reform the bytebuffer to in response
   */
  public static ResponseData readConfigResponse(ByteBuffer response) {

    // Unlike parseStatus, both lengths come first, then a short TSDB id and an int response time,
    // then the message and detail bytes. With lengths 3 and 4 this reads 4 + 4 + 2 + 4 + 3 + 4 =
    // 21 bytes.
    ResponseData responseData = new ResponseData();
    int msgLength = response.getInt();
    log.info("msgLength-{}", msgLength);
    int dmsgLength = response.getInt();
    log.info("dmsgLength-{}", dmsgLength);
    ResponseTimeDetails rtDetails = new ResponseTimeDetails();
    rtDetails.setTsdbId(response.getShort());
    rtDetails.setTsdbRT(response.getInt());
    responseData.setRtDetails(rtDetails);
    log.info("responseData-{}", responseData);

    byte[] msg = new byte[msgLength];
    response.get(msg, 0, msgLength);
    responseData.setMsg(new String(msg));
    log.info("msg-{}", msg);

    byte[] dmsg = new byte[dmsgLength];
    response.get(dmsg, 0, dmsgLength);
    log.info("dmsg-{}", dmsg);
    responseData.setDetailMsg(new String(dmsg));

    return responseData;
  }
}
