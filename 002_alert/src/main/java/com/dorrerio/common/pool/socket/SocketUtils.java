package com.dorrerio.common.pool.socket;

import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTime;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.exception.SocketClientException;
import com.dorrerio.common.dto.Status;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

/**
 * Frames of the Alert Engine protocol and the connection pools of the TRs.
 * <p>
 * All values are little-endian. A frame starts with the message header (26 bytes): int
 * messageSize (the frame length less these 4 bytes), short opcode, byte version, byte flags, long
 * corelationId, short offLineFileCount, int txNameOffset, int reserved. Replies go on with the
 * response-time header: int queryHead, byte node count, then per node short tsdbId and int
 * response time. Opcode 999 marks an error reply, whose body is int code, int length and message,
 * int length and detailed message.
 */
public class SocketUtils {
  private static final Logger log = LogManager.getLogger(SocketUtils.class);

  /** Opcode of the message that subscribes a connection to the engine's alert events. */
  public static final short ASYNC_OPCODE = 20;

  private static final Map<String, SocketHelper> socketHelpers = new ConcurrentHashMap<>();
  /** The started TRs: those configured when the Alert Manager starts, then as tsdbTrInfo reports. */
  private static final Map<String, Integer> socketPortsInfo = new ConcurrentHashMap<>(SocketConfiguration.getPort());

  /**
   * @return a new auto-expanding little-endian buffer, so a buffer handed to another thread is
   *         never written again
   */
  public static ByteBuffer init(ByteBuffer bb) {
    ByteBuffer buffer = ByteBuffer.allocate(256, false);
    buffer.setAutoExpand(true);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer;
  }

  public static void writeMsgHeader(ByteBuffer bb, int messageSize, short opcode, byte version, byte flags,
      short offLineFileCount, int reserved) {
    bb.putInt(messageSize);
    bb.putShort(opcode);
    bb.put(version);
    bb.put(flags);
    bb.putLong(0); // corelationId
    bb.putShort(offLineFileCount);
    bb.putInt(0); // txNameOffset
    bb.putInt(reserved);
  }

  public static MessageHeader parseMsgHeader(ByteBuffer bb) {
    MessageHeader header = new MessageHeader();
    header.setMessageSize(bb.getInt());
    header.setOpcode(bb.getShort());
    header.setVersion(bb.get());
    header.setFlags(bb.get());
    header.setCorelationId(bb.getLong());
    header.setOffLineFileCount(bb.getShort());
    header.setTxNameOffset(bb.getInt());
    header.setReserved(bb.getInt());
    return header;
  }

  public static ResponseTimeHeader parseRtHeader(ByteBuffer bb) {
    ResponseTimeHeader header = new ResponseTimeHeader();
    header.setQueryHead(bb.getInt());
    header.setTsdbNodes(bb.get());
    for (int i = 0; i < header.getTsdbNodes(); i++)
      header.getTsdbRespTime().add(new ResponseTime(bb.getShort(), bb.getInt()));
    return header;
  }

  public static Status parseTSDBErrorMessage(ByteBuffer bb, byte tsdbNodes, List<ResponseTime> tsdbRespTime) {
    int code = bb.getInt();
    String msg = getString(bb, bb.getInt());
    String detailedMsg = getString(bb, bb.getInt());
    log.error("Error {} from AlertEngine: {} - {}, response times of {} node(s): {}", code, msg, detailedMsg,
        tsdbNodes, tsdbRespTime);
    return new Status(500, code, msg, detailedMsg);
  }

  private static String getString(ByteBuffer bb, int length) {
    byte[] bytes = new byte[length];
    bb.get(bytes);
    return new String(bytes);
  }

  /**
   * @return a new buffer, ready to send, holding the message that subscribes to alert events
   */
  public static ByteBuffer writeAsyncMsg(ByteBuffer bb) {
    ByteBuffer buffer = init(bb);
    writeMsgHeader(buffer, 0, ASYNC_OPCODE, (byte) 1, (byte) 0, (short) 0, 10);
    buffer.putInt(0, buffer.position() - 4);
    buffer.flip();
    return buffer;
  }

  public static SocketHelper getSocketHelper(String tr) {
    return socketHelpers.computeIfAbsent(tr, key -> {
      Integer port = SocketConfiguration.getPort().get(key);
      if (port == null)
        throw new SocketClientException(500, 110, "TSDB connection cannot be established",
            "No AlertEngine port is configured for TR " + key);
      return new SocketHelper(SocketConfiguration.getHost(), port);
    });
  }

  /**
   * @return "Active" if the engine of the TR accepts a connection, else "Inactive"
   */
  public static String getTRStatus(String tr) {
    Integer port = SocketConfiguration.getPort().get(tr);
    if (port != null) {
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(SocketConfiguration.getHost(), port), SocketConfiguration.getTimeoutInMS());
        return "Active";
      } catch (IOException e) {
        log.debug("AlertEngine of TR {} is not reachable: {}", tr, e.getMessage());
      }
    }
    return "Inactive";
  }

  /**
   * @return true if the TR has a configured port and was not counted as started yet
   */
  public static boolean addStartedTRInfo(String tr) {
    Integer port = SocketConfiguration.getPort().get(tr);
    return port != null && getSocketPortsInfo().putIfAbsent(tr, port) == null;
  }

  /**
   * Forgets the TR and closes its idle connections.
   */
  public static void removeStoppedTRInfo(String tr) {
    getSocketPortsInfo().remove(tr);
    SocketHelper helper = socketHelpers.remove(tr);
    if (helper != null)
      helper.close();
  }

  /**
   * @return the started TRs and their ports
   */
  public static Map<String, Integer> getSocketPortsInfo() {
    return socketPortsInfo;
  }
}
