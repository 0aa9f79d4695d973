package com.dorrerio.alert.maintenance.dto;

import com.dorrerio.common.dto.Cctx;
import com.dorrerio.schedule.task.AlertMaintenanceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A maintenance request in either of its two uses. The REST API sends the user (cctx) and the
 * stored maintenances (opType 17 update all, 18 delete from the Alert Engine, ...). The schedule
 * task manager builds one per test run with the scheduled tasks (opType 11, 12 or 13) and their
 * recovery mode, and MaintenanceProcessor sends the tasks to the Alert Engine. Both shapes reach
 * the engine through getMaintenanceTasks.
 */
public class MaintenanceRequest
{
  private Cctx cctx = null;
  /**
   * The manager narrows its short opType (11, 12 or 13) to this byte, so values must fit
   * -128..127.
   */
  private byte opType;
  private  byte recoveryMode;
  private ArrayList<Maintenance> maintenances;
  private List<AlertMaintenanceTask> maintenanceTasks;

  public Cctx getCctx()
  {
    return cctx;
  }
  public void setCctx(Cctx cctx)
  {
    this.cctx = cctx;
  }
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
  public ArrayList<Maintenance> getMaintenances()
  {
    return maintenances;
  }
  public void setMaintenances(ArrayList<Maintenance> maintenances)
  {
    this.maintenances = maintenances;
  }

  /**
   * The tasks to send to the Alert Engine: those the schedule task manager set, else the stored
   * maintenances of a REST request, each as a task that carries the maintenance id (all a delete
   * sends). Null when neither is set.
   */
  public List<AlertMaintenanceTask> getMaintenanceTasks()
  {
    if (maintenanceTasks != null || maintenances == null)
      return maintenanceTasks;
    List<AlertMaintenanceTask> tasks = new ArrayList<AlertMaintenanceTask>(maintenances.size());
    for (Maintenance maintenance : maintenances)
    {
      AlertMaintenanceTask task = new AlertMaintenanceTask();
      task.setId(String.valueOf(maintenance.getId()));
      tasks.add(task);
    }
    return tasks;
  }
  public void setMaintenanceTasks(List<AlertMaintenanceTask> maintenanceTasks)
  {
    this.maintenanceTasks = maintenanceTasks;
  }
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("MaintenanceRequest [cctx=");
    builder.append(cctx);
    builder.append(", opType=");
    builder.append(opType);
    builder.append(", recoveryMode=");
    builder.append(recoveryMode);
    builder.append(", maintenances=");
    builder.append(maintenances);
    builder.append(", maintenanceTasks=");
    builder.append(maintenanceTasks);
    builder.append("]");
    return builder.toString();
  }
  
}
