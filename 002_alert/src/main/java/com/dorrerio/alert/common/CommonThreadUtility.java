/*
 * Starts the alert processors on their own threads. Spring builds this component, and its
 * constructor copies the application context and the tsdb.wait.time property into static fields.
 * Each static start method then fetches a processor bean from that context, sets its inputs
 * through setters, and starts it. All start methods except the event-listener one go through
 * startNewThread, which names the thread after the object's type.
 */
package com.dorrerio.alert.common;

import com.dorrerio.alert.action.ClearRestEvents;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.processor.ConfigProcessor;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.alert.event.processor.EventClearProcessor;
import com.dorrerio.alert.event.processor.handler.EventInitProcessor;
import com.dorrerio.alert.event.processor.handler.EventResponseHandler;
import com.dorrerio.alert.init.EventListener;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.alert.maintenance.processor.MaintenanceProcessor;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.processor.RuleProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class CommonThreadUtility {
  /** log. */
  private static final Logger log = LogManager.getLogger(CommonThreadUtility.class);

  /**
   * This field is static so the static start methods can reach beans. Only the constructor sets
   * it, and each new instance overwrites it.
   */
  private static ApplicationContext appContext;

  /**
   * Holds the value of tsdb.wait.time, which is handed to each EventListener that
   * startEventListenerThread starts.
   */
  private static long waitTime = 0;

  /**
   * Constructor injection fills the static fields. Until Spring builds this component, appContext
   * is null, and any static start method fails with a NullPointerException.
   */
  @Autowired
  public CommonThreadUtility(ApplicationContext applicationContext,
      @Value("${tsdb.wait.time}") long wait_Time) {
    appContext = applicationContext;
    waitTime = wait_Time;
  }

  /**
   * This is generic method to start new thread for multithreads processing of different objectives.
   * 
   * @param obj
   */
  public static <T> void startNewThread(T obj) {
    // Tests the object against each known processor type in turn and wraps it in a thread named
    // after that type; the casts only pick which Runnable to pass.
    Thread thread = null;
    if (obj instanceof ConfigProcessor) {
      log.debug("--------------ConfigProcessor------------");
      thread = new Thread((ConfigProcessor) obj, "AlertConfigProcessor");
    } else if (obj instanceof MaintenanceProcessor) {
      log.debug("--------------MaintenanceProcessor------------");
      thread = new Thread((MaintenanceProcessor) obj, "AlertMaintenanceProcessor");
    } else if (obj instanceof RuleProcessor) {
      log.debug("--------------RuleProcessor------------");
      thread = new Thread((RuleProcessor) obj, "AlertRuleProcessor");
    } else if (obj instanceof EventResponseHandler) {
      log.debug("--------------EventResponseHandler------------");
      thread = new Thread((EventResponseHandler) obj, "EventResponseHandler");
    } else if (obj instanceof EventListener) {
      log.debug("--------------EventListener------------");
      thread = new Thread((EventListener) obj, "EventListener");
    } else if (obj instanceof EventInitProcessor) {
      log.debug("--------------EventInitProcessor------------");
      thread = new Thread((EventInitProcessor) obj, "EventInitProcessor");
    } else if (obj instanceof EventClearProcessor) {
      log.debug("--------------EventClearProcessor------------");
      thread = new Thread((EventClearProcessor) obj, "EventClearProcessor");
    } else if (obj instanceof ClearRestEvents) {
      log.debug("--------------ClearRestEvents------------");
      thread = new Thread((ClearRestEvents) obj, "ClearRestEvents");
    }
    // An object of any other type gets no thread, and only the info line is logged.
    if (null != thread)
      thread.start();
    else
      log.info("A new Thread is started for processing");
  }

  /**
   * This method will init ConfigProcessor thread 
   * @param req
   */
  public static void startConfigProcessorThread(ConfigRequest req, boolean reStructureAE, String tr) {
    // The inputs are set on the bean before startNewThread starts it, so the new thread sees them
    // from its first step.
    ConfigProcessor configProcessor = appContext.getBean(ConfigProcessor.class);
    log.info("Going to start global config init  thread-{}", configProcessor);
    configProcessor.setConfigRequest(req);
    configProcessor.setReStructureAE(reStructureAE);
    configProcessor.setTr(tr);
    startNewThread(configProcessor);
  }

  /**
   * This method will start Maintenance Processor Thread 
   * @param maintenanceReq
   */
  public static void startMaintenanceProcessorThread(MaintenanceRequest maintenanceReq, String tr) {
    MaintenanceProcessor maintenanceProcessor = appContext.getBean(MaintenanceProcessor.class);
    log.info("Going to start maintenance init  thread-{}", maintenanceProcessor);
    maintenanceProcessor.setMaintenanceRequest(maintenanceReq);
    maintenanceProcessor.setTr(tr);
    startNewThread(maintenanceProcessor);
  }

  /**
   * This method will start RuleProcessor Thread 
   * @param ruleReq
   */
  public static void startRuleProcessorThread(RuleRequest ruleReq, boolean initCall, String tr, int trCount) {
    RuleProcessor ruleProcessor = appContext.getBean(RuleProcessor.class);
    log.info("Going to start Rule configuration thread-{}", ruleProcessor);
    ruleProcessor.setInitFlag(initCall);
    ruleProcessor.setRuleRequest(ruleReq);

    ruleProcessor.setTr(tr);
    ruleProcessor.setTrCount(trCount);

    startNewThread(ruleProcessor);
  }

  /**
   * This method will start EventInitProcessor Thread 
   * @param availableactiveEvents
   * @param maxEventIds
   * @param availableRules
   */
  public static void startAlertEnginInitActiveEventThread(List<ActiveEvent> availableactiveEvents,
      List<RuleWiseLastActiveEventId> maxEventIds, ArrayList<Rule> availableRules) {
    // Hands the engine's current active events, the last event id per rule and the rule list to
    // the init processor before it starts.
    EventInitProcessor eventInitHelper = appContext.getBean(EventInitProcessor.class);
    log.info("Going to start Event init eventInitHelper thread-{}", eventInitHelper);
    eventInitHelper.setActiveEvents(availableactiveEvents);
    eventInitHelper.setMaxEventIds(maxEventIds);
    eventInitHelper.setAvailableRule(availableRules);
    startNewThread(eventInitHelper);
  }

  /**
   * This method will start EventClearProcessor Thread 
   * @param req
   */
  public static void startForceClearThread(EventRequest req, String tr) {
    // Unlike the other start methods, this one logs a failure, such as a missing bean, instead of
    // throwing it to the caller.
    try {
      EventClearProcessor eventClearProcessor = appContext.getBean(EventClearProcessor.class);
      log.info("Going to start global config init  thread-{}", eventClearProcessor);
      eventClearProcessor.setEventClearRequest(req);
      eventClearProcessor.setTr(tr);
      startNewThread(eventClearProcessor);
    } catch (Exception e) {
      log.error("Exception e: ", e);
    }
  }

  /**
   * This method will start EventListener Thread 
   * @param bb
   */
  public static void startEventListenerThread(ByteBuffer bb, boolean startEventInitilizer, String tr) {
    // Builds its own thread instead of using startNewThread, so the thread name carries tr: tr T7
    // gives EventListenerT7. The listener also receives the configured wait time.
    EventListener eventListener = appContext.getBean(EventListener.class);
    eventListener.setByteBuffer(bb);
    eventListener.setStartEventInitilizer(startEventInitilizer);
    eventListener.setTr(tr);
    eventListener.setWaitTime(waitTime);
    log.info("Going to start Event Listener Thread again thread-{}", eventListener);
    Thread eventlistner = new Thread(eventListener, "EventListener" + tr);
    eventlistner.start();
  }

  /**
   * This method will start Scheduler for clear REST Events
   */
  public static void startRESTEventClearScheduler() {
    // Starts the ClearRestEvents bean through the same type dispatch, on a thread named
    // ClearRestEvents.
    ClearRestEvents clearRestEvents = appContext.getBean(ClearRestEvents.class);
    startNewThread(clearRestEvents);
  }

  /**
   * Exposes the stored context to other code; it is null until this component is constructed.
   */
  public static ApplicationContext getAppContext() {
    return appContext;
  }

}
