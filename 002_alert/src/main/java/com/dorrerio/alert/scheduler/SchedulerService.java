package com.dorrerio.alert.scheduler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.stereotype.Service;

import static org.quartz.JobBuilder.newJob;

/**
 * Runs action jobs on the application's Quartz scheduler. Each call makes a new job that fires
 * at once, then again every repeatIntervalMs until it has fired totalFireCount times. The job reads
 * its TimerInfo from the JobDataMap under its class's simple name.
 */
@Service
public class SchedulerService {

  private static final Logger log = LogManager.getLogger(SchedulerService.class);

  private final Scheduler scheduler;

  public SchedulerService(Scheduler scheduler) {
    this.scheduler = scheduler;
  }

  public void schedule(Class<? extends Job> jobClass, TimerInfo info) {
    JobDataMap jobDataMap = new JobDataMap();
    jobDataMap.put(jobClass.getSimpleName(), info);
    JobDetail jobDetail = newJob(jobClass).usingJobData(jobDataMap).build();

    SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule();
    // A single firing needs no interval; Quartz refuses a repeat with an interval below 1 ms.
    if (info.getTotalFireCount() > 1) {
      schedule.withIntervalInMilliseconds(info.getRepeatIntervalMs()).withRepeatCount(info.getTotalFireCount() - 1);
    }
    Trigger trigger = TriggerBuilder.newTrigger().forJob(jobDetail).withSchedule(schedule).startNow().build();
    try {
      scheduler.scheduleJob(jobDetail, trigger);
      log.debug("Scheduled {} with {}", jobClass.getSimpleName(), info);
    } catch (SchedulerException e) {
      throw new IllegalStateException("Unable to schedule " + jobClass.getSimpleName(), e);
    }
  }
}
