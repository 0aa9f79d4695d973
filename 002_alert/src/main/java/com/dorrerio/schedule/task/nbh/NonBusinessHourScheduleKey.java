/*
 * Value key for a non-business-hour task's windows. equals and hashCode use the same three fields,
 * subject, overAllMode and metadata, so keys built from equal values are one map key.
 */
package com.dorrerio.schedule.task.nbh;

import java.util.Objects;

/**
 * A subject of a non-business-hour task with its match mode and levels; the key of the task's
 * windows.
 */
public class NonBusinessHourScheduleKey
{
  private final String subject;
  private final Short overAllMode;
  private final String metadata;

  /**
   * The short is boxed into overAllMode, so keys built here never have a null mode; metadata has
   * no getter and only tells keys apart.
   */
  public NonBusinessHourScheduleKey(String subject, short overAllMode, String metadata)
  {
    this.subject = subject;
    this.overAllMode = overAllMode;
    this.metadata = metadata;
  }

  public String getSubject()
  {
    return subject;
  }

  public Short getOverAllMode()
  {
    return overAllMode;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(subject, overAllMode, metadata);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof NonBusinessHourScheduleKey))
      return false;
    NonBusinessHourScheduleKey other = (NonBusinessHourScheduleKey) obj;
    // Objects.equals lets a null subject or metadata compare without throwing, and two nulls count
    // as equal.
    return Objects.equals(subject, other.subject) && Objects.equals(overAllMode, other.overAllMode) && Objects.equals(metadata, other.metadata);
  }

  @Override
  public String toString()
  {
    return "NonBusinessHourScheduleKey [subject=" + subject + ", overAllMode=" + overAllMode + ", metadata=" + metadata + "]";
  }
}
