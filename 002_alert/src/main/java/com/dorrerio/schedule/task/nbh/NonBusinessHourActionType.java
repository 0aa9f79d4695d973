package com.dorrerio.schedule.task.nbh;

/**
 * An action, by the id of its document in the action collection.
 */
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
