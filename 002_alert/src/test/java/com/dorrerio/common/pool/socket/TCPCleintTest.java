/*
 * Exercises TCPCleint and the SocketUtils connection pool against two engine stubs, on TRs 11 and
 * 12. One test sends a clear request and decodes the reply field by field. It then turns a pooled
 * connection into an async subscription and reads an alert the stub pushes. The other test sends
 * an unknown opcode and expects an error reply with opcode 999, then restarts the TR 12 stub on
 * the same port to show the pool reconnects. Finally it stops that stub, expecting the TR to be
 * reported Inactive and a TCPClientException with code 110; both tests share the stubs and
 * properties set up once per class.
 */
package com.dorrerio.common.pool.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.alert.exception.TCPClientException;
import com.dorrerio.common.dto.Status;

import java.nio.ByteOrder;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.engine.AlertEngineStub;

/**
 * The pool client against the Alert Engine stand-in: TR 11 stays up, TR 12 is stopped and started.
 */
class TCPCleintTest {
  private static AlertEngineStub engine1;
  private static AlertEngineStub engine2;
  /**
   * The value of alert.engine.ports before this class ran, restored in stop().
   */
  private static String ports;

  @BeforeAll
  static void start() throws Exception {
    // The TR 11 stub gets a system-chosen port and stays up for the whole class.
    engine1 = new AlertEngineStub(Map.of("11", 0));
    // Below the ephemeral range, so no outgoing connection takes the port while the engine restarts.
    for (int port = 20000 + new java.util.Random().nextInt(5000); engine2 == null; port++) {
      try {
        // TR 12 needs a fixed number because it is restarted on the same port. The loop walks
        // upward from a random start until a bind succeeds.
        engine2 = new AlertEngineStub(Map.of("12", port));
      } catch (java.net.BindException e) {
        // taken: try the next one
      }
    }
    // TRs of their own beside those of the Alert Manager that the Spring tests of this JVM run.
    ports = System.getProperty("alert.engine.ports");
    System.setProperty("alert.engine.ports", (ports == null ? "" : ports + ",") + "11:" + engine1.port("11") + ",12:" + engine2.port("12"));
    // Matches the 3000 ms read timeout set on the socket below, so a stopped engine makes requests
    // fail within seconds.
    System.setProperty("alert.engine.timeout", "3000");
  }

  @AfterAll
  static void stop() throws Exception {
    engine1.close();
    engine2.close();
    // Drops what the pool remembers about TRs stopped during these tests, so other classes see no
    // stale TR state.
    SocketUtils.removeStoppedTRInfo("11");
    SocketUtils.removeStoppedTRInfo("12");
    if (ports == null)
      System.clearProperty("alert.engine.ports");
    else
      System.setProperty("alert.engine.ports", ports);
    System.clearProperty("alert.engine.timeout");
  }

  /** A clear request as EventClearRequestHandler writes it. */
  private static ByteBuffer clearRequest(int ruleId, long activeId) {
    // Builds opcode 36 with a message size of 0 as a placeholder; the real size is patched in once
    // the body is written.
    ByteBuffer bb = SocketUtils.init(null);
    SocketUtils.writeMsgHeader(bb, 0, (short) 36, (byte) 1, (byte) 0, (short) 0, 10);
    bb.put((byte) 1);
    // Leaves the seven bytes after the flag byte unwritten, padding it out to eight bytes.
    bb.position(bb.position() + 7);
    // Each list is preceded by its count: one rule, id ruleId, carrying one active alert id.
    bb.putInt(1);
    bb.putInt(ruleId);
    bb.putInt(1);
    bb.putLong(activeId);
    // Overwrites the placeholder with the length of everything after the 4-byte size field; at
    // position 60 this writes 56.
    bb.putInt(0, bb.position() - 4);
    // Flip so that the client reads from offset 0 up to the last byte written.
    bb.flip();
    return bb;
  }

  /**
   * Reads every remaining byte and advances the buffer's position past them.
   */
  private static byte[] bytes(ByteBuffer bb) {
    return bytes(bb, bb.remaining());
  }

  private static byte[] bytes(ByteBuffer bb, int length) {
    byte[] b = new byte[length];
    bb.get(b);
    return b;
  }

  @Test
  void requestIsAckedAndSubscriptionGetsPushedAlert() throws Exception {
    ByteBuffer reply = new TCPCleint().executeQueryAsync(clearRequest(7, 42), "11");
    MessageHeader header = SocketUtils.parseMsgHeader(reply);
    assertEquals(36, header.getOpcode());
    // The message size excludes the 4-byte size field itself.
    assertEquals(reply.limit() - 4, header.getMessageSize());
    assertEquals(1, SocketUtils.parseRtHeader(reply).getTsdbRespTime().size());
    // The status block holds the lengths of the message and detail texts, then a short and an int
    // that are not checked here, then the two texts in that order.
    int msgLength = reply.getInt();
    int detailLength = reply.getInt();
    reply.getShort();
    reply.getInt();
    assertEquals("Alerts cleared", new String(bytes(reply, msgLength)));
    assertEquals("clear rules=1 [rule 7 alerts 42]", new String(bytes(reply, detailLength)));
    assertTrue(engine1.received().contains("TR 11: clear rules=1 [rule 7 alerts 42]"));

    // Borrows a TR 11 connection from the pool directly. It is invalidated in finally rather than
    // returned, so the subscribed connection is never handed to a later request.
    SocketHelper helper = SocketUtils.getSocketHelper("11");
    SocketClient client = helper.getSocket();
    try {
      client.setSoTimeout(3000);
      // After this async message, awaitSubscriber sees the connection registered for TR 11.
      client.writeData(bytes(SocketUtils.writeAsyncMsg(null)));
      assertTrue(engine1.awaitSubscriber("11", 3000));
      // push returns how many subscribers got the line; exactly one must receive it.
      assertEquals(1, engine1.push("11 7 42 2 95.5 cpu high tier=T1"));

      ByteBuffer event = ByteBuffer.wrap(client.readData());
      // A wrapped buffer starts big-endian, so the pushed frame needs the little-endian order set
      // explicitly before decoding.
      event.order(ByteOrder.LITTLE_ENDIAN);
      assertEquals(event.limit() - 4, SocketUtils.parseMsgHeader(event).getMessageSize());
      SocketUtils.parseRtHeader(event);
      assertEquals(1, event.getLong()); // response type
      event.getShort();
      event.getInt();
      assertEquals(7, event.getInt()); // rule
      assertEquals(11, event.getInt()); // tr
      assertEquals(1, event.getInt()); // alerts
      assertEquals(42, event.getInt());
    } finally {
      helper.invalidateObject(client);
    }
  }

  @Test
  void engineErrorsAndRestartsReachTheCaller() throws Exception {
    ByteBuffer unknown = SocketUtils.init(null);
    // The stub answers opcode 77 with an error reply; a header alone makes up the whole message.
    SocketUtils.writeMsgHeader(unknown, 0, (short) 77, (byte) 1, (byte) 0, (short) 0, 10);
    unknown.putInt(0, unknown.position() - 4);
    unknown.flip();
    ByteBuffer reply = new TCPCleint().executeQueryAsync(unknown, "12");
    assertEquals(999, SocketUtils.parseMsgHeader(reply).getOpcode());
    ResponseTimeHeader rt = SocketUtils.parseRtHeader(reply);
    Status status = SocketUtils.parseTSDBErrorMessage(reply, rt.getTsdbNodes(), rt.getTsdbRespTime());
    assertEquals(500, status.getHttpCode());
    assertEquals("Invalid request", status.getMsg());

    // The pooled connection dies with the engine; after a restart a new one is made.
    int port = engine2.port("12");
    engine2.close();
    engine2 = new AlertEngineStub(Map.of("12", port));
    // The first call after the restart must succeed, so the pool replaces the dead connection
    // instead of failing.
    assertEquals(36, SocketUtils.parseMsgHeader(new TCPCleint().executeQueryAsync(clearRequest(1, 1), "12")).getOpcode());

    engine2.close();
    // With the stub closed, the TR's status reads Inactive. The next request then fails with code
    // 110 instead of returning a reply.
    assertEquals("Inactive", SocketUtils.getTRStatus("12"));
    TCPClientException e = assertThrows(TCPClientException.class,
        () -> new TCPCleint().executeQueryAsync(clearRequest(1, 1), "12"));
    assertEquals(110, e.getCode());
  }
}
