package com.dorrerio.alert.rule.processor;

import com.dorrerio.alert.common.BufferUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.exception.TCPClientException;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.processor.handler.RuleRequestHandler;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.TCPCleint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Sends rules to the Alert Engine of one test run, as ConfigProcessor and MaintenanceProcessor send
 * theirs: the request op type (31 add, 32 update, 33 enable, 34 disable, 35 delete) is the opcode
 * and the engine acknowledges with the same opcode. Prototype scope gives each request and test run
 * its own instance.
 *
 * A rule that is updated, disabled or deleted ends its active alerts (reasons 7, 8 and 6), since
 * the engine starts over on it; this is done once for all test runs (trCount 0) and not when the
 * rules initialise an engine.
 */
@Component
@Scope("prototype")
public class RuleProcessor implements Runnable {
  private static final Logger log = LogManager.getLogger(RuleProcessor.class);
  /**
   * Static, so one client is shared by every instance and thread.
   */
  private static TCPCleint tcpCleint = new TCPCleint();
  @Autowired
  private EventProcessor processEvent;
  private RuleRequest ruleReq;
  private boolean initFlag = false;
  private String tr;
  private int trCount = 0;

  public void setRuleRequest(RuleRequest ruleReq) {
    this.ruleReq = ruleReq;
  }

  public void setInitFlag(boolean initFlag) {
    this.initFlag = initFlag;
  }

  public void setTr(String tr) {
    this.tr = tr;
  }

  public void setTrCount(int trCount) {
    this.trCount = trCount;
  }

  @Override
  public void run() {
    try {
      log.info("Starting Rule Processor thread for TR {} with request : {}", tr, ruleReq);
      CompleteResponse response = processRule();
      log.info("Response for rule request of TR {} - {}", tr, response);
      if (response.getResponseData() != null)
        processEvent.createRuleInfoEvent(ruleReq.getRules(), (byte) 1, response.getResponseData().getMsg());
    } catch (Exception e) {
      log.error("Exception has occured while dealing with rule Processor for operation type -{}", ruleReq.getOpType(), e);
    }
  }

  /**
   * Validates, encodes, sends and decodes in that order. A TCPClientException becomes the returned
   * status; other AlertExceptions, including validation failures, propagate.
   */
  public CompleteResponse processRule() throws AlertException {
    CompleteResponse completeRes = new CompleteResponse();
    try {
      validateDataRequest(ruleReq);
      clearActiveEventsOfChangedRules();
      ByteBuffer bb = new RuleRequestHandler(ruleReq, initFlag).createByteBuffer();
      ByteBuffer resBuffer = tcpCleint.executeQueryAsync(bb, tr);
      log.debug("Rule response from AlertEngine-{}", resBuffer);
      completeRes = BufferUtility.createResponseDTO(CommonUtility.getOpcode((byte) ruleReq.getOpType()), resBuffer);
    } catch (TCPClientException e) {
      log.error("Exception has occured in processRule method", e);
      completeRes.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
    }
    return completeRes;
  }

  private void clearActiveEventsOfChangedRules() {
    short opType = ruleReq.getOpType();
    if (initFlag || trCount != 0 || (opType != 32 && opType != 34 && opType != 35))
      return;
    for (Rule rule : ruleReq.getRules())
      processEvent.updateEventStateOnRuleChange(rule.getId(), opType);
  }

  private void validateDataRequest(RuleRequest req) throws AlertException {
    if (req == null || req.getRules() == null)
      throw new AlertException(400, 120, "Data Not Available", "Rules not available");
  }
}
