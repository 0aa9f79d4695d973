/*
 * Checks SchedulerService against a real Quartz scheduler that has an in-memory job store and one
 * worker thread. The scheduled job must fire exactly as many times as the TimerInfo's total fire
 * count and must get the same TimerInfo object each time. The job reports through static fields
 * because Quartz creates job instances itself, so the test can reach them only through shared
 * state.
 */
package com.dorrerio.alert.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

class SchedulerServiceTest {

  /**
   * A thread-safe list, because jobs add to it on the Quartz worker thread while the test thread
   * reads it.
   */
  static final List<Object> seen = new CopyOnWriteArrayList<>();
  static CountDownLatch fired;

  /** Records what it finds under its simple name, as the action jobs read their TimerInfo. */
  public static class RecordingJob implements Job {
    @Override
    public void execute(JobExecutionContext context) {
      // The lookup key is the job class's simple name, so SchedulerService must store the
      // TimerInfo under that key for the checks below to pass.
      seen.add(context.getJobDetail().getJobDataMap().get(RecordingJob.class.getSimpleName()));
      fired.countDown();
    }
  }

  private Scheduler scheduler;

  @BeforeEach
  void start() throws Exception {
    Properties props = new Properties();
    props.setProperty("org.quartz.scheduler.instanceName", "SchedulerServiceTest");
    props.setProperty("org.quartz.threadPool.threadCount", "1");
    props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
    scheduler = new StdSchedulerFactory(props).getScheduler();
    scheduler.start();
    // Cleared before anything is scheduled, so no entries from an earlier test remain.
    seen.clear();
  }

  @AfterEach
  void stop() throws Exception {
    // shutdown(true) waits for a running job to finish, so no late fire reaches the next test's
    // latch.
    scheduler.shutdown(true);
  }

  @Test
  void jobGetsItsTimerInfoAndFiresTotalFireCountTimes() throws Exception {
    // The latch is created before scheduling, so the first fire cannot count down a stale latch.
    fired = new CountDownLatch(3);
    TimerInfo info = new TimerInfo();
    info.setTotalFireCount(3);
    info.setRepeatIntervalMs(50);

    new SchedulerService(scheduler).schedule(RecordingJob.class, info);

    assertTrue(fired.await(5, TimeUnit.SECONDS));
    // The pause after the third fire lets any extra, fourth fire show up in the size check.
    Thread.sleep(300);
    assertEquals(3, seen.size());
    // assertSame requires the identical instance, not an equal copy.
    seen.forEach(i -> assertSame(info, i));
  }
}
