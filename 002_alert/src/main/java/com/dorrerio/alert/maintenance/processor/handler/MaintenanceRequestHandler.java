/*
 * Serializes a MaintenanceRequest into a MINA ByteBuffer for the socket layer. createByteBuffer
 * initializes the shared buffer, then writeDataBuffer writes the message header, and setOperation
 * writes a one-byte operation flag followed by either the full maintenance payload or only the
 * ids. Once the body is written, the first four bytes are overwritten with the length of
 * everything after them, and the buffer is flipped for reading. The request must come through the
 * one-argument constructor before createByteBuffer is called, because every write reads
 * maintenanceReq.
 */
package com.dorrerio.alert.maintenance.processor.handler;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.RequestHelper;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.common.pool.socket.SocketUtils;
import com.dorrerio.schedule.task.AlertMaintenanceTask;
import com.dorrerio.schedule.task.alert.maintenance.Tag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

public class MaintenanceRequestHandler implements RequestHelper {

  private static final Logger log = LogManager.getLogger(MaintenanceRequestHandler.class);
  /**
   * The request being serialized; it stays null after the no-argument constructor, and
   * createByteBuffer then fails inside its try and reports AlertException.
   */
  private MaintenanceRequest maintenanceReq;
  /**
   * Reused between calls: SocketUtils.init receives the previous buffer, and its result replaces
   * the field.
   */
  private ByteBuffer bb;

  public MaintenanceRequestHandler() {
  }

  public MaintenanceRequestHandler(MaintenanceRequest req) {
    this.maintenanceReq = req;
  }

  @Override
  public ByteBuffer createByteBuffer() throws AlertException {
    try {
      log.debug("Data Request DTO: {}", maintenanceReq);
      bb = SocketUtils.init(bb);
      int bufferSize = writeDataBuffer();
      // Overwrites the first four bytes with the count of bytes after them; a final position of 60
      // stores 56. The absolute putInt leaves the position at 60, so the flip below sets the limit
      // to 60 and the position to 0.
      bb.putInt(0, bufferSize - 4);
      bb.flip();

      log.debug("under createByteBuffer: messageSize: {}, msgType: {}", bufferSize, maintenanceReq.getOpType());

      return bb;
    } catch (Exception e) {
      // Any failure, including a missing request, is reported as AlertException with status 500
      // and code 114.
      throw new AlertException(500, 114, "Request parsing error/validation error", "Exception has occured in createByteBuffer method for configuration " + e.getMessage(), e);
    }
  }

  private int writeDataBuffer() throws AlertException {

    SocketUtils.writeMsgHeader(bb, 0, (short) CommonUtility.getOpcode(maintenanceReq.getOpType()), (byte) 1, (byte) 0, (short) 0, 10);
    log.debug("writeMsgHeader: {}", bb.position());
    setOperation(bb);
    log.debug("writeConfigToBuffer: {}", bb.position());
    // The position after the body is the total message size, header included, which
    // createByteBuffer turns into the length prefix.
    return bb.position();
  }

 private void setOperation(ByteBuffer buffer){
   // Op type 12 writes flag 1 and the full payload, 13 writes flag 2 and the ids only, and any
   // other type writes flag 0 with the full payload.
   if(maintenanceReq.getOpType() == 12){
     buffer.put((byte)1);
     writeMaintenanceToBuffer(buffer);
   }else if(maintenanceReq.getOpType() == 13) {
     buffer.put((byte)2);
     writeMaintenanceToBufferForDelete(buffer);
   }else {
     buffer.put((byte)0);
     writeMaintenanceToBuffer(buffer);
   }
   
 }

  /**
   * This method will create ByteBuffer for request that is to be send to tsdb Operation -> create
   * 
   * @param bb
   */
  public void writeMaintenanceToBuffer(ByteBuffer bb) {
    bb.put(maintenanceReq.getRecoveryMode());
    bb.putInt(maintenanceReq.getMaintenanceTasks().size());      // number of maintenances
    // Advances two bytes without writing them, so entries start seven bytes after the recovery
    // mode byte's position; the delete layout keeps the same gap.
    bb.position(bb.position() + 2);

    for (AlertMaintenanceTask maintenance : maintenanceReq.getMaintenanceTasks()) {
      // Each string is written as a one-byte length, then its bytes in the platform default
      // charset with a trailing NUL; id "42" gives length 3. Lengths above 127 turn negative when
      // cast to byte.
      bb.put((byte) (maintenance.getId() + "\0").getBytes().length);
      bb.put((maintenance.getId() + "\0").getBytes());

      // write subject
      bb.put((byte) maintenance.getSubject().getTags().size());                    // write number of tags
      // Each tag is written as key, value, then its mode byte, and the tag count above is cast to
      // a single byte.
      for (Tag tag : maintenance.getSubject().getTags()) {
        bb.put((byte) (tag.getKey() + "\0").getBytes().length);
        bb.put((tag.getKey() + "\0").getBytes());
        bb.put((byte) (tag.getValue() + "\0").getBytes().length);
        bb.put((tag.getValue() + "\0").getBytes());
        bb.put(tag.getMode());                                      
      }

      // Three 8-byte longs close each entry, in trigger, start, end order.
      bb.putLong(maintenance.getScheduleConfig().getTriggerTime());
      bb.putLong(maintenance.getScheduleConfig().getStartTime());
      bb.putLong(maintenance.getScheduleConfig().getEndTime());             
    }
  }
  /**
   * This method will create ByteBuffer for request that is to be send to tsdb Operation -> delete
   * 
   * @param bb
   */
  public void writeMaintenanceToBufferForDelete(ByteBuffer bb) {
    bb.put(maintenanceReq.getRecoveryMode());
    bb.putInt(maintenanceReq.getMaintenanceTasks().size());      // number of maintenances
    bb.position(bb.position() + 2);

    for (AlertMaintenanceTask maintenance : maintenanceReq.getMaintenanceTasks()) {
      // Uses the same length-prefixed, NUL-terminated id encoding as the full payload, with no
      // subject or schedule data.
      bb.put((byte) (maintenance.getId() + "\0").getBytes().length);
      bb.put((maintenance.getId() + "\0").getBytes());
    }
  }
}
