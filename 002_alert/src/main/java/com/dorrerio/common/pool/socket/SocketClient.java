/*
 * Wraps one blocking TCP connection to an Alert Engine. The constructor connects within the
 * configured timeout, writeData sends a whole frame, readData reads exactly one length-prefixed
 * frame, and isValid lets the pool probe an idle connection. Each I/O failure becomes a
 * SocketClientException with HTTP-like code 500, or 504 for a read timeout.
 */
package com.dorrerio.common.pool.socket;

import com.dorrerio.alert.exception.SocketClientException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One TCP connection to an Alert Engine. Frames start with a 4-byte little-endian length that
 * excludes itself.
 */
public class SocketClient {
  private final Socket client;
  private final DataInputStream input;
  private final DataOutputStream output;

  public SocketClient(String host, int port) {
    try {
      client = new Socket();
      client.connect(new InetSocketAddress(host, port), SocketConfiguration.getTimeoutInMS());
      client.setTcpNoDelay(true);
      client.setKeepAlive(true);
      input = new DataInputStream(client.getInputStream());
      output = new DataOutputStream(client.getOutputStream());
    } catch (IOException ex) {
      throw new SocketClientException(500, 110, "TSDB connection cannot be established",
          "The new socket connection couldnt be created to " + host + ":" + port, ex);
    }
  }

  public Socket getClient() {
    return client;
  }

  public void setSoTimeout(int timeoutInMS) {
    try {
      client.setSoTimeout(timeoutInMS);
    } catch (SocketException ex) {
      throw new SocketClientException(500, 111, "TSDB Broken Connection", "Not able to set the timeout: " + ex.getMessage(), ex);
    }
  }

  public void writeData(byte[] data) {
    try {
      output.write(data, 0, data.length);
      output.flush();
    } catch (IOException ex) {
      throw new SocketClientException(500, 111, "TSDB Broken Connection",
          "Exception in sending the message to the socket:" + ex.getMessage(), ex);
    }
  }

  /**
   * Reads one frame.
   *
   * @return the 4-byte length header followed by the body
   */
  public byte[] readData() {
    try {
      byte[] header = new byte[4];
      input.readFully(header);
      // The header is little-endian: bytes 0x10,0,0,0 give 16, so a 20-byte array is allocated and
      // 16 body bytes are read after the copied header.
      int messageSize = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
      // A zero or negative length cannot start a frame, so it is treated as a broken stream
      // instead of sizing an empty or negative array.
      if (messageSize <= 0)
        throw new SocketClientException(500, 111, "TSDB Broken Connection", "messageSize is zero. Connection is broken to TSDB.");
      byte[] message = new byte[messageSize + 4];
      System.arraycopy(header, 0, message, 0, 4);
      input.readFully(message, 4, messageSize);
      return message;
    } catch (SocketTimeoutException ex) {
      // SocketTimeoutException is an IOException, so this catch must stay before the general one
      // for a timeout to be reported as 504.
      throw new SocketClientException(504, 112, "TSDB connection timeout", "Connection timeout received from TSDB: :" + ex.getMessage(), ex);
    } catch (IOException ex) {
      throw new SocketClientException(500, 111, "TSDB Broken Connection", "Exception in reading the message from the socket:" + ex.getMessage(), ex);
    }
  }

  /**
   * An idle connection is valid while the engine has neither closed it nor sent anything on it.
   */
  boolean isValid() {
    if (client.isClosed())
      return false;
    try {
      int timeout = client.getSoTimeout();
      // A 1 ms timeout turns the read into a quick probe: timing out means nothing is pending and
      // the peer still holds the connection open.
      client.setSoTimeout(1);
      try {
        // Any byte, or end of stream, marks the connection invalid; the consumed byte does not
        // matter since such a connection is not reused.
        input.read();
        return false;
      } catch (SocketTimeoutException ex) {
        return true;
      } finally {
        // Restores the previous timeout whichever way the probe ended, so a kept connection keeps
        // its timeout.
        client.setSoTimeout(timeout);
      }
    } catch (IOException ex) {
      return false;
    }
  }

  void close() {
    try {
      client.close();
    } catch (IOException ex) {
      // already unusable
    }
  }

  @Override
  public String toString() {
    return "SocketClient[" + client + "]";
  }
}
