/*
 * Starts the schedule listener at application startup and sends maintenance tasks to every test
 * run listed by SocketConfiguration. run puts a CavScheduleProcessorHandler, backed by this
 * object, on its own thread and feeds it from a change stream on cav_schedule. Start, restart and
 * stop map to op types 11, 12 and 13. They share one loop that builds a MaintenanceRequest per
 * test run and sends it synchronously through a fresh MaintenanceProcessor.
 */
package com.dorrerio.alert.maintenance.processor;

import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dorrerio.common.pool.socket.SocketConfiguration;
import com.dorrerio.schedule.changestream.CavScheduleChangeStream;
import com.dorrerio.schedule.enums.CavScheduleTaskOperationEnum;
import com.dorrerio.schedule.processor.CavScheduleProcessor;
import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandler;
import com.dorrerio.schedule.service.CavGenericInformationService;
import com.dorrerio.schedule.task.AlertMaintenanceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class MaintenanceScheduleTaskManager implements CommandLineRunner, CavGenericInformationService
{
  private static final Logger logger = LogManager.getLogger(MaintenanceScheduleTaskManager.class);
  public CavScheduleProcessor cavScheduleProcessor;
  /**
   * Test runs already sent a recovery-mode request; nothing in this class removes entries, so a
   * listed test run stays skipped.
   */
  public Set<String> processedTr = new HashSet<String>();

  public MaintenanceScheduleTaskManager()
  {

  }

  @Override
  public void run(String... args) throws Exception
  {
    logger.info("going to start Miaintenance Schedule Task Manager");
    cavScheduleProcessor = new CavScheduleProcessorHandler(this);
    Thread cavScheduleProcessorThread = new Thread(cavScheduleProcessor, "CavScheduleProcessorHandler");
    cavScheduleProcessorThread.start();
    CavScheduleChangeStream cavScheduleChangeStream = new CavScheduleChangeStream(ChangeStreamEnum.CAVSCHEDULETASK, "cav_schedule", cavScheduleProcessor);
    cavScheduleChangeStream.start();
  }

  public boolean startMaintenanceTask(List<AlertMaintenanceTask> alertMaintenanceTaskList)
  {
    return maintenanceProcessor(alertMaintenanceTaskList, (short) 11);
  }

  public boolean reStartMaintenanceTask(List<AlertMaintenanceTask> alertMaintenanceTaskList)
  {
    return maintenanceProcessor(alertMaintenanceTaskList, (short) 12);
  }

  public void stopMaintenanceTask(String scheduleId)
  {
    AlertMaintenanceTask alertMaintenanceTask = new AlertMaintenanceTask();
    alertMaintenanceTask.setId(scheduleId);
    // The task carries only the id, and the result is dropped, so a failed stop shows only in the
    // log.
    maintenanceProcessor(Arrays.asList(alertMaintenanceTask), (short) 13);
  }

  @Override
  public boolean isAlertMaintenance()
  {
    return true;
  }

  // opType 11 = add, 12 = update, 13 = delete; recovery mode 1 = ON
  private boolean maintenanceProcessor(List<AlertMaintenanceTask> alertMaintenanceTaskList, short opType)
  {
    try
    {
      // One request is sent per test run; with no test runs the loop does nothing and the method
      // returns true.
      for (Map.Entry<String, Integer> trInfo : SocketConfiguration.getPort().entrySet())
      {
        // The first task's recovery mode stands for the whole list, so tasks with modes 1 and 0
        // are handled as ON. An empty list throws here and the method returns false.
        logger.info("going to {} maintenance for TestRun: {}, and RecoveryMode is : {}", (opType == 13 ? CavScheduleTaskOperationEnum.delete.toString() : (opType == 12 ? CavScheduleTaskOperationEnum.update.toString() : CavScheduleTaskOperationEnum.add.toString())), trInfo.getKey(), (alertMaintenanceTaskList.get(0).getRecoveryMode() == 1 ? "ON" : "OFF"));
        if (alertMaintenanceTaskList.get(0).getRecoveryMode() == 1 && processedTr.contains(trInfo.getKey()))
        {
          logger.info("Already processed for {} so continue and process with latest running TR ", trInfo.getKey());
          continue;
        }

        MaintenanceRequest maintenanceReq = new MaintenanceRequest();
        // A first task without an id sends an empty task list, which still passes
        // MaintenanceProcessor's null check.
        if (alertMaintenanceTaskList.get(0).getId() == null)
        {
          maintenanceReq.setMaintenanceTasks(new ArrayList<AlertMaintenanceTask>());
        }
        else
        {
          maintenanceReq.setMaintenanceTasks(alertMaintenanceTaskList);
        }
        maintenanceReq.setOpType((byte) opType);
        maintenanceReq.setRecoveryMode(alertMaintenanceTaskList.get(0).getRecoveryMode());

        // Prototype scope gives a new processor per test run, so request and tr are not shared
        // between iterations.
        MaintenanceProcessor maintenanceProcessor = CommonThreadUtility.getAppContext().getBean(MaintenanceProcessor.class);
        maintenanceProcessor.setMaintenanceRequest(maintenanceReq);
        maintenanceProcessor.setTr(trInfo.getKey());
        CompleteResponse maintenanceRes = maintenanceProcessor.applyMaintenance();

        logger.info("Response for Maintenance  -{}", maintenanceRes);

        // The test run is recorded once applyMaintenance returns, whatever status the response
        // carries.
        if (alertMaintenanceTaskList.get(0).getRecoveryMode() == 1)
          processedTr.add(trInfo.getKey());

      }
    }
    catch(Exception e)
    {
      // Any exception stops the remaining test runs.
      logger.error("EXception: ", e);
      return false;
    }
    return true;
  }
}
