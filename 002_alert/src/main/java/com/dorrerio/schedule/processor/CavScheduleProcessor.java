package com.dorrerio.schedule.processor;

/**
 * A scheduler thread. It starts in recovery mode (1): it waits on this object's monitor until
 * notified that the engine is up, then sends the windows already open in recovery mode and
 * leaves it (0).
 */
public abstract class CavScheduleProcessor implements Runnable
{
  public volatile byte recoveryMode = 1;

  /**
   * Acts on the tasks at time: with recoveryMode 1 it sends every window open at time in recovery
   * mode; with 0 it reloads the tasks after an operation (add, update, delete) and starts, restarts
   * or stops what changed.
   */
  public abstract void startCavSchedulerProcessorHandler(long time, String operation, byte recoveryMode);
}
