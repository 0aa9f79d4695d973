package com.dorrerio.common.pool.socket;

import com.dorrerio.alert.exception.SocketClientException;
import com.dorrerio.alert.exception.TCPClientException;

import java.nio.ByteOrder;

import org.apache.mina.common.ByteBuffer;

/**
 * Sends one request frame to the Alert Engine of a TR over a pooled connection and returns its
 * reply.
 */
public class TCPCleint {

  public TCPCleint() {
  }

  /**
   * @param bb the request, from its position to its limit
   * @return the reply frame, little-endian, at position 0
   */
  public ByteBuffer executeQueryAsync(ByteBuffer bb, String tr) throws TCPClientException {
    SocketHelper helper = null;
    SocketClient client = null;
    try {
      helper = SocketUtils.getSocketHelper(tr);
      client = helper.getSocket();
      client.setSoTimeout(SocketConfiguration.getTimeoutInMS());
      byte[] request = new byte[bb.remaining()];
      bb.get(request);
      client.writeData(request);
      ByteBuffer response = ByteBuffer.wrap(client.readData());
      response.order(ByteOrder.LITTLE_ENDIAN);
      helper.returnSocket(client);
      return response;
    } catch (SocketClientException e) {
      if (client != null)
        helper.invalidateObject(client);
      throw new TCPClientException(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage(), e);
    }
  }
}
