/*
 * Keeps a Commons Pool of SocketClient connections for one engine address. The factory connects on
 * create, validates with isValid and closes on destroy. Callers borrow with getSocket, then hand
 * the connection back with returnSocket after a good exchange or with invalidateObject after a
 * failure.
 */
package com.dorrerio.common.pool.socket;

import com.dorrerio.alert.exception.SocketClientException;

import java.time.Duration;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The pool of connections to the Alert Engine of one TR. A borrowed connection is checked first,
 * so one the engine has closed meanwhile is replaced by a new one.
 */
public class SocketHelper {
  private static final Logger log = LogManager.getLogger(SocketHelper.class);

  private final String address;
  private final GenericObjectPool<SocketClient> pool;

  public SocketHelper(String host, int port) {
    address = host + ":" + port;
    pool = new GenericObjectPool<>(new BasePooledObjectFactory<SocketClient>() {
      @Override
      public SocketClient create() {
        return new SocketClient(host, port);
      }

      @Override
      public PooledObject<SocketClient> wrap(SocketClient client) {
        return new DefaultPooledObject<>(client);
      }

      @Override
      public boolean validateObject(PooledObject<SocketClient> p) {
        return p.getObject().isValid();
      }

      @Override
      public void destroyObject(PooledObject<SocketClient> p) {
        p.getObject().close();
      }
    });
    // With test-on-borrow, a connection the engine closed or wrote to while idle is destroyed, and
    // another is taken or created before the caller sees it.
    pool.setTestOnBorrow(true);
    // Caps how long getSocket waits when every connection is borrowed, using the same timeout as
    // connects and reads.
    pool.setMaxWait(Duration.ofMillis(SocketConfiguration.getTimeoutInMS()));
  }

  public SocketClient getSocket() {
    try {
      return pool.borrowObject();
    } catch (SocketClientException e) {
      // A SocketClientException from connecting is rethrown as is, so its codes survive. Any other
      // pool error, such as the borrow wait running out, is wrapped as a connect failure.
      throw e;
    } catch (Exception e) {
      throw new SocketClientException(500, 110, "TSDB connection cannot be established",
          "No connection to " + address + " available: " + e.getMessage(), e);
    }
  }

  public void returnSocket(SocketClient client) {
    if (client != null)
      pool.returnObject(client);
  }

  /**
   * Closes the connection and drops it from the pool.
   */
  public void invalidateObject(SocketClient client) {
    if (client == null)
      return;
    try {
      // Invalidating destroys the connection, which closes its socket, and frees its slot so a
      // later borrow can create a fresh one.
      pool.invalidateObject(client);
    } catch (Exception e) {
      log.error("Not able to invalidate connection {}", client, e);
    }
  }

  public void logStatus() {
    log.info("Connections to {}: active {}, idle {}", address, pool.getNumActive(), pool.getNumIdle());
  }

  /**
   * Called when a TR stops; closing the pool destroys its idle connections and refuses further
   * borrows.
   */
  void close() {
    pool.close();
  }
}
