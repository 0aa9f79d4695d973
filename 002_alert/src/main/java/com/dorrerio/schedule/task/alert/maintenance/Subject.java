package com.dorrerio.schedule.task.alert.maintenance;

import java.util.List;

/**
 * What a maintenance task covers: its tags, from the top level down.
 */
public class Subject
{
  private List<Tag> tags;

  public List<Tag> getTags()
  {
    return tags;
  }

  @Override
  public String toString()
  {
    return "Subject [tags=" + tags + "]";
  }
}
