package com.dorrerio.alert.maintenance.dto;

import com.dorrerio.schedule.task.AlertMaintenanceTask;

import java.util.List;

/**
 * Built once per test run by MaintenanceScheduleTaskManager. Maintenances must be non-null, or
 * MaintenanceProcessor rejects the request with a 400.
 */
public class MaintenanceRequest
{
  /**
   * The manager narrows its short opType (11, 12 or 13) to this byte, so values must fit
   * -128..127.
   */
  private byte opType;
  private  byte recoveryMode;
  private List<AlertMaintenanceTask> maintenances;
  
  public byte getOpType()
  {
    return opType;
  }
  public void setOpType(byte opType)
  {
    this.opType = opType;
  }
  
  public byte getRecoveryMode()
  {
    return recoveryMode;
  }
  public void setRecoveryMode(byte recoveryMode)
  {
    this.recoveryMode = recoveryMode;
  }
  public List<AlertMaintenanceTask> getMaintenances()
  {
    return maintenances;
  }
  public void setMaintenances(List<AlertMaintenanceTask> maintenances)
  {
    this.maintenances = maintenances;
  }
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("MaintenanceRequest [opType=");
    builder.append(opType);
    builder.append(", recoveryMode=");
    builder.append(recoveryMode);
    builder.append(", maintenances=");
    builder.append(maintenances);
    builder.append("]");
    return builder.toString();
  }
  
}
