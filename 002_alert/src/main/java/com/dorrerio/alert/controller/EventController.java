/*
 * Handles active-event requests under /alert/event. Each handler logs its input, delegates to one
 * method of the injected ActiveEventsServiceImpl and returns the result as the response body.
 * Variants of a query are split by path: /all returns events, /allstet bounds them by the st and
 * et query parameters, and /data and /counter each have a per-severity form that reads the
 * severity from the path. /clear, /generate and /update pass requests that change events. Every
 * handler rethrows exceptions unchanged.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.event.dto.EventResponse;
import com.dorrerio.alert.event.dto.Events;
import com.dorrerio.alert.event.service.ActiveEventsServiceImpl;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.dto.TRInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/event")
public class EventController {
  private static final Logger log = LogManager.getLogger(EventController.class);

  /**
   * This field has package-private access instead of private, so other classes in this package can
   * reach the injected service.
   */
  @Autowired
  ActiveEventsServiceImpl aeServiceImpl;

  @PostMapping(value = "/all")
  private EventResponse getAllEvents(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", eventReq);
      return this.aeServiceImpl.getAllEvents(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/allstet")
  private EventResponse getAllEvents(@RequestBody EventRequest eventReq, @RequestParam long st, @RequestParam long et) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", eventReq);
      return this.aeServiceImpl.getAllEventsBoundedStET(eventReq, st, et);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping("/tsdbTrInfo")
  private Status getTsdbTRInfo(@RequestBody TRInfo trInfo) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", trInfo);
      return this.aeServiceImpl.getTRInfoFromTSDB(trInfo);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping("/data")
  private EventResponse getAllEventsData(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", eventReq);
      return this.aeServiceImpl.getAllEventsData(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping("/summery")
  private Events getSummery(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("getSummery request payload - {}", eventReq);
      return this.aeServiceImpl.getSummery(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/counter")
  private EventResponse getAllEventsCounter(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", eventReq);
      return this.aeServiceImpl.getAllEventsCounter(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping("/data/{severity}")
  private EventResponse getAllEventsDataUsingSeverity(@RequestBody EventRequest eventReq, @PathVariable byte severity) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", eventReq);
      return this.aeServiceImpl.getAllEventsDataUsingSeverity(eventReq, severity);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping("/counter/{severity}")
  private EventResponse getAllEventsCounterUsingSeverity(@RequestBody EventRequest eventReq, @PathVariable byte severity) throws AlertException {
    try {
      log.info("getAllEvents request payload - {}", eventReq);
      return this.aeServiceImpl.getAllEventsCounterUsingSeverity(eventReq, severity);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/clear")
  private EventResponse forceClearEvents(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("forceClearEvents request payload - {}", eventReq);
      // The request goes straight to the service, which decides which events are cleared.
      return this.aeServiceImpl.forceClearEvents(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/generate")
  private EventResponse generateEvents(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("generateEvents request payload - {}", eventReq);
      return this.aeServiceImpl.generateEvents(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/update")
  private EventResponse updateEvents(@RequestBody EventRequest eventReq) throws AlertException {
    try {
      log.info("updateEvents request payload - {}", eventReq);
      return this.aeServiceImpl.updateEvents(eventReq);
    } catch (Exception e) {
      throw e;
    }
  }
}
