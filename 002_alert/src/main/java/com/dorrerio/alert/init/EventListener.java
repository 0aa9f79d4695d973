/*
 * Runs one long-lived listener per TR that sends an async request to the alert engine and turns
 * each reply into a task for a shared executor. run optionally waits waitTime and rebuilds the
 * request with SocketUtils.writeAsyncMsg, then readData borrows a pooled socket for the TR, sends
 * the request and reads replies in an endless loop. Any failure ends the loop: the socket goes
 * back to the pool, the thread sleeps 10 s, the static SocketConfiguration.retryCount goes up and
 * a new listener thread is started for the same TR. After 12 failures in a row, a TR no longer in
 * the running list is dropped instead, and its active events are closed into history. The buffer,
 * TR and wait time must be set before run starts.
 */
package com.dorrerio.alert.init;

import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.processor.handler.EventResponseHandler;
import com.dorrerio.alert.event.service.EventTransactionService;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.exception.SocketClientException;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.common.pool.socket.SocketClient;
import com.dorrerio.common.pool.socket.SocketConfiguration;
import com.dorrerio.common.pool.socket.SocketHelper;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each TR's thread its own instance, so byteBuffer, tr and waitTime are
 * never shared between listeners.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class EventListener implements Runnable {
  private static final Logger log = LogManager.getLogger(EventListener.class);

  @Autowired
  ApplicationContext appContext;
  @Autowired
  private EventTransactionService etService;
  @Autowired
  private HistoryEventTransactionService hetService;
  private ByteBuffer byteBuffer;
  private String tr;
  private long waitTime; // this is time in millisecond wait before connecting to alert engine
  /**
   * When true, run sleeps waitTime first and readData starts AlertEngineInitilizer once the socket
   * is connected.
   */
  private boolean startEventInitilizer = true;

  public EventListener() {
  }

  public boolean isStartEventInitilizer() {
    return startEventInitilizer;
  }

  public void setStartEventInitilizer(boolean startEventInitilizer) {
    this.startEventInitilizer = startEventInitilizer;
  }

  public EventListener(ByteBuffer bb) {
    byteBuffer = bb;
  }

  public EventListener(ByteBuffer bb, String tr) {
    this.byteBuffer = bb;
    this.tr = tr;
  }

  public void setByteBuffer(ByteBuffer bb) {
    byteBuffer = bb;
  }

  public void setTr(String tr) {
    this.tr = tr;
  }

  public void setWaitTime(long waitTime) {
    this.waitTime = waitTime;
  }

  @Override
  public void run() {
    try {
      log.info("WAIT TIME -- {} ", waitTime);
      if (startEventInitilizer) {
        Thread.sleep(waitTime);
      }
      byteBuffer = SocketUtils.writeAsyncMsg(byteBuffer);
      readData();
    } catch (InterruptedException e) {
      log.error("Error while starting Evenlistener thread for TR - " + tr + " --> ERROR --> {}", e);
    }
  }

  private void readData() {
    log.info("Going to make async connection with AlertEngine --> startEventInitilizer- {}", startEventInitilizer);
    SocketHelper socketHelper = null;
    SocketClient clientSock = null;
    int dataMessageSize = 0;
    ByteBuffer repBuffer = null;

    try {
      socketHelper = SocketUtils.getSocketHelper(tr);
      clientSock = socketHelper.getSocket();

      // The name is built before the null check, so the ternary falls back to the TR alone when no
      // socket was obtained.
      Thread.currentThread().setName(
          clientSock != null ? "EventListener_" + tr + "_LocalPort-" + clientSock.getClient().getLocalPort() + "_TSDB-"
              + clientSock.getClient().getPort() : "EventListener_" + tr);

      if (clientSock == null) {
        log.debug("Connection not created for EventListener from AlertEngine.");
        throw new SocketClientException(500,
            110, "TSDB connection cannot be established",
            "Client connection not created for EventListener.");
      }

      // A timeout of zero lets readData block until the engine sends an event instead of failing
      // on idle periods.
      clientSock.setSoTimeout(0);// To make connection infinite
      // getInt reads the length prefix and moves the position past it; adding 4 covers the prefix
      // itself, so a prefix of 96 gives 100 bytes to send.
      dataMessageSize = byteBuffer.getInt() + 4;
      log.debug("Connection stablish with message data Size: {}..", dataMessageSize);
      // A successful connection resets the shared retry counter, so the limit of 12 counts only
      // consecutive failures.
      SocketConfiguration.retryCount = 0;
      log.info("retry count set to {}", SocketConfiguration.retryCount);

      if (startEventInitilizer) {
        AlertEngineInitilizer aeInitializer = appContext.getBean(AlertEngineInitilizer.class);
        aeInitializer.startInitProcess(tr);
      }


      // reading data from position zero
      byte[] bytes = new byte[dataMessageSize];
      // Rewinds past the prefix read above, so the bytes sent include the length field.
      byteBuffer.position(0);
      byteBuffer.get(bytes, 0, bytes.length);
      log.debug("Bytebuffer Position after reading data from ByteBuffer before sending it to Alert Engine, position :{}",
          byteBuffer.position());

      clientSock.writeData(bytes);

      while (true) {
        log.fatal("reading event from socket-" + clientSock.toString());
        byte[] result = clientSock.readData();
        log.fatal("reading event from socket-{}", Arrays.toString(result));

        // Replies are read as little-endian.
        repBuffer = ByteBuffer.wrap(result);
        repBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Each reply is handed to a handler bean and run on the shared executor, so this thread
        // goes straight back to reading the socket.
        EventResponseHandler erHandler = appContext.getBean(EventResponseHandler.class);
        erHandler.setResponse(repBuffer);
        CommonUtility.getExecutorServiceInstance().submit(erHandler);
      }
    } catch (SocketClientException ioe) {
      log.error("Socket Error -- Broken connection {}" + ioe);
      /** Invalidate the pooled socket connection unless the error code is 112 */
      if (ioe.getCode() != 112 && socketHelper != null) {
        socketHelper.invalidateObject(clientSock);
      }
    } catch (Exception e) {
      log.error("Error while reading events for TR - " + tr, e);
    } finally {
      if (socketHelper != null) {
        socketHelper.logStatus();
        try {
          socketHelper.returnSocket(clientSock);
        } catch (Exception e) {
        }
        socketHelper.logStatus();
      }

      // Waits 10 s before reconnecting, so 12 failures in a row take about two minutes.
      try {
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        log.error("Not Able to sleep for befre reconnecting to server");
      }

      // Clearing the buffer before writeAsyncMsg gives the next listener a freshly built request.
      byteBuffer.clear();
      byteBuffer = SocketUtils.writeAsyncMsg(byteBuffer);
      SocketConfiguration.retryCount++;
      log.error("retryCount -- {}", SocketConfiguration.retryCount);
      SocketUtils.addStartedTRInfo(tr);

      // At the limit the counter is reset; the TR keeps retrying only while it is still in the
      // running list, otherwise no new thread is started.
      if (SocketConfiguration.retryCount >= 12) {
        ArrayList<String> runningTRs = SocketConfiguration.getRunningTrList();

        SocketConfiguration.retryCount = 0;

        if (runningTRs.contains(tr)) {
          CommonThreadUtility.startEventListenerThread(byteBuffer, true, tr);
        } else {
          SocketUtils.removeStoppedTRInfo(tr);
          // tr must be a decimal string here, because parseInt turns it into the numeric key used
          // by the event services.
          clearTREvents(Integer.parseInt(tr));
        }

      } else {
        CommonThreadUtility.startEventListenerThread(byteBuffer, true, tr);
      }
    }
  }

  /**
   * Each active event of the TR gets its end time, severity 0 with the old severity saved, and
   * reason 5, then becomes a history record. History is written before the active rows are
   * deleted, so a PSQLException from the insert leaves the active events in place.
   */
  private void clearTREvents(int tr) {
    try {
      List<ActiveEvent> events = etService.getAllTrWiseActiveEvent(tr);
      List<EventHistory> hEvents = new ArrayList<>();
      for (ActiveEvent ae : events) {
        ae.setMsg("Ended due to TR stop");
        ae.setPrevSeverity(ae.getSeverity());
        ae.setSeverity((byte) 0);
        ae.setReason((byte) 5);
        ae.setEt(System.currentTimeMillis());
        hEvents.add(CommonUtility.getEventHistoryfromEvents(ae));
      }
      hetService.addAllEvents(hEvents);
      etService.deleteEventByTr(tr);
    } catch (PSQLException e) {
      log.error("Error while closing events for stopped TR - " + tr, e);
    }
  }
}
