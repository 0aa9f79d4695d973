package com.dorrerio.schedule.service;

import com.dorrerio.schedule.task.AlertMaintenanceTask;

import java.util.List;

/**
 * What the application using the scheduler offers it: which tasks it runs, and what to do when
 * a window of one of its tasks opens, changes or closes.
 */
public interface CavGenericInformationService
{
  /** True when the scheduler must run the AlertMaintenanceTask tasks. */
  boolean isAlertMaintenance();

  /** Windows opened; in recovery mode, all the windows open at start-up. */
  boolean startMaintenanceTask(List<AlertMaintenanceTask> alertMaintenanceTaskList);

  /** Open windows whose task or times changed. */
  boolean reStartMaintenanceTask(List<AlertMaintenanceTask> alertMaintenanceTaskList);

  /** The window of the task with this id closed, or the task was disabled or deleted. */
  void stopMaintenanceTask(String scheduleId);
}
