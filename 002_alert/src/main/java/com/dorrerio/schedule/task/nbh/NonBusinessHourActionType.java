package com.dorrerio.schedule.task.nbh;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An action, by the id of its document in the action collection.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NonBusinessHourActionType
{
  private int id;

  public int getId()
  {
    return id;
  }

  @Override
  public String toString()
  {
    return "NonBusinessHourActionType [id=" + id + "]";
  }
}
