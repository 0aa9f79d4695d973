/*
 * Exposes action management over HTTP POST under /alert/action. Each handler logs the incoming
 * ActionRequest, calls the injected ActionServiceImpl and returns its ActionResponse as the
 * response body. The controller keeps no state of its own; the only shared state is the service
 * bean that Spring injects into the field after construction. Every try block rethrows whatever it
 * catches unchanged, so exceptions reach Spring's error handling exactly as the service raised
 * them.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.action.dto.ActionRequest;
import com.dorrerio.alert.action.dto.ActionResponse;
import com.dorrerio.alert.action.service.ActionServiceImpl;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.exception.AlertException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/action")
public class ActionController {
  private static final Logger log = LogManager.getLogger(ActionController.class);

  /**
   * This is field injection, so the service is still null while the constructor runs and can be
   * used only once Spring has wired the bean.
   */
  @Autowired
  private ActionServiceImpl actionServiceImpl;

  public ActionController() {

  }

  @PostMapping(value = "/all")
  public ActionResponse getActionList(@RequestBody ActionRequest actionReq) throws AlertException {
    try {
      log.info("getActionList parameters are-{}", actionReq);
      // The request body is only logged; getAllActions takes no arguments, so the list returned
      // does not depend on the payload.
      return this.actionServiceImpl.getAllActions();
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/add")
  public ActionResponse addAction(@RequestBody ActionRequest actionReq) throws AlertException {
    try {
      log.info("addAction action parameters are-{}", actionReq);
      // The whole request is passed through as is, so any validation of the new action's fields
      // happens in the service.
      return this.actionServiceImpl.addAction(actionReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/update")
  public ActionResponse updateAction(@RequestBody ActionRequest actionReq) throws AlertException {
    try {
      log.info("updateAction request parameters are-{}", actionReq);
      return this.actionServiceImpl.updateAction(actionReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/delete")
  public ActionResponse deleteAction(@RequestBody ActionRequest actionReq) throws AlertException {
    try {
      log.info("deleteAction request parameters are-{}", actionReq);
      return this.actionServiceImpl.deleteAction(actionReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping("allNameList")
  private ActionResponse getActionNameList(@RequestBody ActionRequest actionReq) throws AlertException {
    try {
      // The payload is serialised with CommonUtility.convertTOJSON before logging instead of being
      // passed to the logger directly as in the other handlers.
      log.info("Get Action Request payload - {}", CommonUtility.convertTOJSON(actionReq));
      return this.actionServiceImpl.getActionNameList(actionReq);
    } catch (Exception e) {
      throw e;
    }
  }
}
