/*
 * Routes action-history requests under alert/history/action to two injected services. The list,
 * filter and delete calls go to ActionHistoryServiceImpl and return its ActionHistoryResponse,
 * while diagnostic results posted by a client go to DiagnosticActionService. These handlers have
 * no try blocks and declare no checked exceptions, so any runtime failure in a service propagates
 * straight to Spring. Payloads are logged at debug level only.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.action.dto.ActionHistoryRequest;
import com.dorrerio.alert.action.dto.ActionHistoryResponse;
import com.dorrerio.alert.action.dto.DiagnosticResponse;
import com.dorrerio.alert.action.service.ActionHistoryServiceImpl;
import com.dorrerio.alert.action.service.DiagnosticActionService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("alert/history/action")
public class ActionHistoryController {
  private static final Logger log = LogManager.getLogger(ActionHistoryController.class);

  @Autowired
  private ActionHistoryServiceImpl historyService;

  @Autowired
  private DiagnosticActionService diagnosticActionService;

  public ActionHistoryController() {
    
  }
  
  @PostMapping("all")
  public ActionHistoryResponse getHistoryActions(@RequestBody ActionHistoryRequest request){
    log.debug("getHistoryActions method get called -{}", request);
    return  this.historyService.getActions(request);
  }
    
  @PostMapping("filter")
  public ActionHistoryResponse getFilteredActions(@RequestBody ActionHistoryRequest request){
    log.debug("getFilteredActions method get called-{}", request);
    return  this.historyService.getFilteredActions(request);
  }
  
  /**
   * Despite the get prefix, the request is passed to deleteActions, so this endpoint removes
   * history entries instead of reading them.
   */
  @PostMapping("delete")
  public ActionHistoryResponse getDeleteActions(@RequestBody ActionHistoryRequest request){
    log.debug("getDeleteActions method get called-{}", request);
    return this.historyService.deleteActions(request);
  } 
  
  /**
   * The method returns void, so once the service returns the caller gets an empty body with a
   * success status; the posted DiagnosticResponse is the input here, not a reply.
   */
  @PostMapping("diagnostic")
  public void diagnosticToolsCall(@RequestBody DiagnosticResponse diagnosticResponse) {
    log.debug("diagnosticResponse: {}",diagnosticResponse);
    this.diagnosticActionService.diagnosticResponse(diagnosticResponse);
  }
}
