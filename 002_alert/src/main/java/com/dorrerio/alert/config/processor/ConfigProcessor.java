/*
 * Sends one global configuration request to the alert engine over TCP and turns the reply into a
 * CompleteResponse. A caller sets the request (by constructor or setter), and optionally the
 * restructure flag and tr. It then either calls applyConfig to get the result, or runs the object
 * as a task, in which case run only logs failures and drops the result. applyConfig checks that a
 * config is present, has ConfigRequestHandler encode it, sends the bytes through a TCP client
 * shared by all instances, and has ConfigResponseHandler decode the reply.
 */
package com.dorrerio.alert.config.processor;

import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.processor.handler.ConfigRequestHandler;
import com.dorrerio.alert.config.processor.handler.ConfigResponseHandler;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.exception.TCPClientException;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.TCPCleint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, which matters because the request and
 * flags are per-instance state set before the call.
 */
@Component
@Scope("prototype")
public class ConfigProcessor implements Runnable {
	public final static Logger log = LogManager.getLogger(ConfigProcessor.class);
	private ConfigRequest configReq;

	/**
	 * Static, so every instance shares this one client.
	 */
	private static TCPCleint tcpCleint = new TCPCleint();
	@Autowired
	private EventProcessor processEvent;
	private boolean reStructureAE = false;
	/**
	 * Passed unchanged to the TCP client with each query; it stays null if setTr is never called.
	 */
	private String tr;

	public ConfigProcessor() {
	}

	public ConfigProcessor(ConfigRequest config) {
		this.configReq = config;
	}

	public void setConfigRequest(ConfigRequest config) {
		this.configReq = config;
	}

	public void setReStructureAE(boolean reStructureAE) {
		this.reStructureAE = reStructureAE;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	@Override
	public void run() {
		// configReq must be set before run, because both the first log line and the catch blocks
		// read it.
		try {

			log.info("Starting Config Processor thread with request : {}, and extension for update configuration : {}",
					configReq, configReq.getConfig().getExtension());
			applyConfig();
		} catch (AlertException e) {
			log.error("Exception has occured while dealing with config Processor for operation type -{}",
					configReq.getOpType(), e);
		} catch (Exception e) {
			log.error("Exception has occured while dealing with config Processor for operation type -{}",
					configReq.getOpType(), e);
		}
	}

	public CompleteResponse applyConfig() throws AlertException {
		CompleteResponse completeRes = new CompleteResponse();
		try {
			// Runs before any encoding, so a request without config throws a 400 AlertException to
			// the caller instead of returning a status.
			validateDataRequest(configReq);
			log.debug("Config request from Alert Manager");
			
			ConfigRequestHandler req = new ConfigRequestHandler(configReq);
			req.setReStructureAE(reStructureAE);
			ByteBuffer bb = req.createByteBuffer();

			ByteBuffer resBuffer = tcpCleint.executeQueryAsync(bb, tr);

			ConfigResponseHandler res = new ConfigResponseHandler();

			log.debug("Config response from AlertEngine-{}", resBuffer);
			
			completeRes = res.createResponseDTO(configReq, resBuffer);

		} catch (TCPClientException e) {
			log.error("Exception has occured in applyConfig method", e);
			// Only TCP client failures become a status on the returned response; AlertExceptions
			// from encoding or decoding still propagate.
			completeRes.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
		}
		return completeRes;
	}

	private void validateDataRequest(ConfigRequest ruleReq) throws AlertException {
		if (ruleReq.getConfig() == null)
			throw new AlertException(400, 120, "Data Not Available", "Configuration not available");
	}

	/**
	 * Neither run nor applyConfig calls this. A caller passes in a response from applyConfig, and
	 * this raises an info event with byte 2 and that response's message.
	 */
	public void generateEvent(CompleteResponse response) {
		processEvent.createInfoEvent((byte) 2, response.getResponseData().getMsg());
	}

}
