/*
 * Encodes a ConfigRequest into the binary request frame for the alert engine. createByteBuffer
 * prepares the buffer and calls writeDataBuffer, which writes the message header, one operation
 * byte and the config body in that order. It then writes the total size minus 4 back at offset 0
 * and flips the buffer for sending. setReStructureAE must be called before createByteBuffer,
 * because the flag is read while the body is written.
 */
package com.dorrerio.alert.config.processor.handler;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.RequestHelper;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.common.pool.socket.SocketUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class ConfigRequestHandler implements RequestHelper {
	private final static Logger log = LogManager.getLogger(ConfigRequestHandler.class);

	private ConfigRequest configReq;
	/**
	 * Replaced by the result of SocketUtils.init on each createByteBuffer call.
	 */
	private ByteBuffer bb;
	private boolean reStructureAE = false;

	public void setReStructureAE(boolean reStructureAE) {
		this.reStructureAE = reStructureAE;
	}

	public ConfigRequestHandler() {
	}

	public ConfigRequestHandler(ConfigRequest config) {
		this.configReq = config;
	}

	@Override
	public ByteBuffer createByteBuffer() throws AlertException {
		try {
			log.debug("Data Request DTO: {}", configReq);
			bb = SocketUtils.init(bb);
			int bufferSize = writeDataBuffer();
			// Overwrites the leading int with the size of everything after it: if the body ends at
			// position 60, 56 is written. An absolute put does not move the position, so flip
			// still ends the readable range at 60.
			bb.putInt(0, bufferSize - 4); // 4 for br of message size
			bb.flip();

			log.debug("under createByteBuffer: messageSize: {}, msgType: {}", bufferSize, configReq.getOpType());
			return bb;
		} catch (Exception e) {
			throw new AlertException(500, 114, "Request parsing error/validation error",
					"Exception has occured in createByteBuffer method for configuration " + e.getMessage(), e);
		}

	}

	private int writeDataBuffer() throws AlertException {
		SocketUtils.writeMsgHeader(bb, 0, (short) CommonUtility.getOpcode(configReq.getOpType()), (byte) 1, (byte) 0,
				(short) 0, 10);

		setOperation(bb);

		writeConfigToBuffer(bb);
		log.debug("writeConfigToBuffer: {}", bb.position());
		// The end position is what createByteBuffer uses as the frame length.
		return bb.position();
	}

	private void setOperation(ByteBuffer buffer) {
		// op type 2 (update) is written as 1, every other op type as 0
		if (configReq.getOpType() == 2)
			buffer.put((byte) 1);
		else
			buffer.put((byte) 0);
	}
	
	public void writeConfigToBuffer(ByteBuffer bb) {
		Config config = configReq.getConfig();

		// A missing config is encoded as a default Config instead of failing. ConfigProcessor
		// rejects that case earlier, so this only matters for other callers.
		if(config == null)
			config = new Config();

		/*
		 * Flag bits: 0 => enable, 1 => maintenance, 2 => clear event,
		 * 3 => re-structure AlertEngine
		 */

		int globalFlag = 0;

		// Each flag adds its own bit, so enable together with clear event sets bits 0 and 2.
		if (config.isEnable())
			globalFlag += CommonUtility.setBinaryBit(0, 1);
		if (config.isMaintenance())
			globalFlag += CommonUtility.setBinaryBit(1, 1);
		if (config.isClearEvent())
			globalFlag += CommonUtility.setBinaryBit(2, 1);
		if (reStructureAE)
			globalFlag += CommonUtility.setBinaryBit(3, 1);

		log.debug("globalFlag: {}, reStructureAE: {}", globalFlag, reStructureAE);

		// Only the low byte is sent, which is enough for the four flag bits.
		bb.put((byte) globalFlag);
		
		// The short and the int of zeros fill the frame, so the operation byte, the flag byte and
		// these six bytes come to 8 bytes before the double.
		bb.putShort((short) 0);//For padding
		bb.putInt(0);

		// The order and widths of the fields here (double, int, int, double) are the layout the
		// engine reads, so reordering or widening any of them changes the wire format.
		bb.putDouble(config.getMinBaselineValue());
		log.debug("getMinBaselineValue: {}", config.getMinBaselineValue());
		
		bb.putInt(config.getNumSkipSampleOnSR());
		log.debug("getNumSkipSampleOnSR: {}", config.getNumSkipSampleOnSR());
		
		bb.putInt(config.getAutoScaleSkipDuration());
		log.debug("getAutoScaleSkipDuration: {}", config.getAutoScaleSkipDuration());

		bb.putDouble(config.getValidSamplePct());
		log.debug("ValidSamplesPtc: {}", config.getValidSamplePct());
	}

}
