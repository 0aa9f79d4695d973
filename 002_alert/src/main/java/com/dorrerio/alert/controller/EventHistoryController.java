/*
 * Serves history-event queries under /alert/history by logging each payload and delegating to the
 * injected HistoryEventServiceImpl. Most routes take an EventHistoryRequest and return an
 * EventHistoryResponse, mirroring the active-event routes with /all, /data, /counter, their
 * per-severity forms and /filter. /any instead binds an ActiveEvent body, and /allended turns a
 * set of string IDs into a Map<String, Long> through getEndTimeByID. Every handler rethrows
 * exceptions unchanged.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.service.HistoryEventServiceImpl;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.history.dto.EventHistoryRequest;
import com.dorrerio.alert.history.dto.EventHistoryResponse;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/history")
public class EventHistoryController {
    
  private static final Logger log = LogManager.getLogger(EventHistoryController.class);

  /**
   * Field injection: the service is available only after Spring has wired this controller, not
   * during construction.
   */
  @Autowired
  private HistoryEventServiceImpl historyEventServiceImpl;
  
  public EventHistoryController(){
    
  }  
  
  @PostMapping("/all")
  private EventHistoryResponse getAllHistory(@RequestBody EventHistoryRequest historyReq) throws AlertException {
      try{
    log.info("History request payload - {}", historyReq);
    return this.historyEventServiceImpl.getAllEvents(historyReq);
      }catch(Exception e){
          throw e;
      }
  }
  @PostMapping("/any")
  private EventHistoryResponse getAnyHistoryEvent(@RequestBody ActiveEvent activeEvent) throws AlertException  {
      try{
    log.info("History request payload - {}", activeEvent);
    return this.historyEventServiceImpl.getEventByTrAndEtAndActiveIdAndRuleId(activeEvent);
      }catch(Exception e){
          throw e;
      }
  }
  @PostMapping("/data")
  private EventHistoryResponse getAllEventsData(@RequestBody EventHistoryRequest historyReq) throws AlertException  {
    try{
    log.info("request payload - {}", historyReq);
    return this.historyEventServiceImpl.getAllEventsData(historyReq);
    }catch(Exception e){
      throw e;
    }
      
  }
  @PostMapping(value = "/counter")
  private EventHistoryResponse getAllEventsCounter(@RequestBody EventHistoryRequest historyReq) throws AlertException {
    try{
      log.info("request payload - {}", historyReq);
    return this.historyEventServiceImpl.getAllEventsCounter(historyReq);
    }catch(Exception e){
      throw e;
    }
  }

  @PostMapping("/data/{severity}")
  private EventHistoryResponse getAllEventsDataUsingSeverity(@RequestBody EventHistoryRequest historyReq, @PathVariable byte severity) throws AlertException  {
    try{
      log.info("request payload - {}", historyReq);
    return this.historyEventServiceImpl.getAllEventsDataUsingSeverity(historyReq, severity);
    }catch(Exception e){
      throw e;
    }
  }  
  
  @PostMapping("/counter/{severity}")
  private EventHistoryResponse getAllEventsCounterUsingSeverity(@RequestBody EventHistoryRequest eventReq, @PathVariable byte severity) throws AlertException {
    try{
      log.info("request payload - {}", eventReq);
    return this.historyEventServiceImpl.getAllEventsCounterUsingSeverity(eventReq, severity);
    }catch(Exception e){
        throw e;
    }
  }
  
  @PostMapping("/filter")
  private EventHistoryResponse getFilteredData(@RequestBody EventHistoryRequest historyReq) throws AlertException {
    try{
    log.info("History request payload - {}", historyReq);
    return this.historyEventServiceImpl.getFilteredEvents(historyReq);
    }catch(Exception e){
        throw e;
    }
  }
  @PostMapping("/allended")
  private Map<String, Long> getEndTimeByID(@RequestBody Set<String> idSet) throws AlertException  {
    try{
    log.info("History request ALL Ended payload - {}", idSet);
    return this.historyEventServiceImpl.getEndTimeByID(idSet);
    }catch(Exception e){
        throw e;
    }
  }
}
