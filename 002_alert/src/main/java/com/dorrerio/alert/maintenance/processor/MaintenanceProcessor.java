/*
 * Sends one maintenance request to the Alert Engine over TCP and turns the reply into a
 * CompleteResponse. The bean is prototype-scoped, so each instance from the application context
 * holds its own request and test run key, while all instances share one static TCPCleint. A caller
 * sets the request and tr, then either calls applyMaintenance directly, as the schedule task
 * manager does, or runs the instance on a thread.
 */
package com.dorrerio.alert.maintenance.processor;

import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.exception.TCPClientException;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.alert.maintenance.processor.handler.MaintenanceRequestHandler;
import com.dorrerio.alert.maintenance.processor.handler.MaintenanceResponseHandler;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.TCPCleint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MaintenanceProcessor implements Runnable
{
  public static final Logger log = LogManager.getLogger(MaintenanceProcessor.class);
  private MaintenanceRequest maintenanceReq;
  private String tr;
  private static TCPCleint tcpCleint = new TCPCleint();
  @Autowired
  private EventProcessor processEvent;
  
  public MaintenanceProcessor()
  {
    
  }

  public MaintenanceProcessor(MaintenanceRequest config)
  {
    maintenanceReq = config;
  }

  public void setMaintenanceRequest(MaintenanceRequest config)
  {
    maintenanceReq = config;
  }
  
  public void setTr(String tr)
  {
    this.tr = tr;
  }
  @Override
  public void run()
  {
    try{    
      log.info("Starting Maintenance Processor thread with request - {}", maintenanceReq);
      applyMaintenance();
    }catch(AlertException e){
      log.error("Exception has occured while dealing with maintenance opetaion-{}", maintenanceReq.getOpType(), e);  
    }catch(Exception ee){
      log.error("Exception has occured while dealing with maintenance opetaion-{}", maintenanceReq.getOpType(), ee); 
    }
  }
  
  public CompleteResponse applyMaintenance() throws AlertException{
    CompleteResponse completeRes = new CompleteResponse();
    try{
    // Throws AlertException before any I/O when the request has no tasks; it is not caught here
    // and reaches the caller.
    validateDataRequest(maintenanceReq);
    log.debug("Maintenance request from Alert Manager");
    MaintenanceRequestHandler req=new MaintenanceRequestHandler(maintenanceReq);
    ByteBuffer bb=req.createByteBuffer();
    ByteBuffer resBuffer=tcpCleint.executeQueryAsync(bb, tr);
    MaintenanceResponseHandler res=new MaintenanceResponseHandler();
    log.debug("Maintenance response from alertManager-{}", resBuffer);
    completeRes = res.createResponseDTO(maintenanceReq, resBuffer);
    }catch(TCPClientException e){
      log.error("Exception has occured in applyMaintenance method", e);
      // TCP failures become an error status on the returned response instead of an exception;
      // other exceptions propagate.
      completeRes.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
    }
    return completeRes;
  }
  
  private void validateDataRequest(MaintenanceRequest req) throws AlertException{
    // This is null only when the request has neither tasks nor stored maintenances, so an empty
    // list passes.
    if(req.getMaintenanceTasks() == null){
      throw new AlertException(400, 120, "Data Not Available","Config not available");
    }
  }
  
  public void generateEvent()
  {
    // Works only on an instance created by Spring, since processEvent is field-injected.
    processEvent.createInfoEvent((byte) 3, "maintenance added successfully");
  }
}
