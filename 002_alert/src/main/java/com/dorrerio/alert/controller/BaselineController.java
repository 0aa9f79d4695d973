/*
 * Serves POST /alert/baseline/all by logging the BaselineRequest and returning a newly constructed
 * BaselineResponse. No service is injected, so the payload has no effect on the result.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.baseline.dto.BaselineRequest;
import com.dorrerio.alert.baseline.dto.BaselineResponse;
import com.dorrerio.alert.exception.AlertException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/baseline")
public class BaselineController {
    
  private static final Logger log = LogManager.getLogger(BaselineController.class);
  
  public BaselineController(){
    
  }  
  
  @PostMapping("/all")
  public BaselineResponse getBaselines(@RequestBody BaselineRequest baselineReq) throws AlertException {
    try{
      log.info("Baseline request params-{}", baselineReq);
      // The client receives whatever state the BaselineResponse constructor sets up, since nothing
      // is filled in afterwards.
      return new BaselineResponse();
    }catch(Exception e){
      throw e;
    }
  }
}
