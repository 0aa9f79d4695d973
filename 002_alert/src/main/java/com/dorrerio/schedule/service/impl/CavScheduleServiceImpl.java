/*
 * Answers a request for today's windows from the handler's shared schedulepreviewMap. It turns
 * that map of window to schedule ids into a map of schedule id to windows sorted by start, and
 * wraps it with a 200 status. The result reflects the map's last rebuild by the scheduler thread.
 */
package com.dorrerio.schedule.service.impl;

import com.dorrerio.schedule.CavScheduleTaskMessage;
import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandler;
import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavScheduleStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CavScheduleServiceImpl
{
  /**
   * Today's windows of the schedules named in scheduleIds (ids split by ","), or of every schedule
   * when scheduleIds is null or empty, ordered by start. A named schedule without a window today is
   * left out.
   */
  public <T> CavScheduleTaskMessage<T> getScheduleMap(String scheduleIds)
  {
    List<String> wanted = new ArrayList<>();
    if (scheduleIds != null)
    {
      // Blank pieces are skipped, so "a,,b " gives a and b, and an all-blank string acts like
      // null.
      for (String id : scheduleIds.split(","))
      {
        if (!id.trim().isEmpty())
          wanted.add(id.trim());
      }
    }

    // Seeding the requested ids keeps the request's order and lets containsKey drop windows of
    // schedules not asked for.
    Map<String, List<CavSchedulePreview>> map = new LinkedHashMap<>();
    for (String id : wanted)
      map.put(id, new ArrayList<>());
    // The volatile field is read once here, so a rebuild during the loop can't mix two maps.
    for (Map.Entry<CavSchedulePreview, Set<String>> entry : CavScheduleProcessorHandler.schedulepreviewMap.entrySet())
    {
      for (String id : entry.getValue())
      {
        if (wanted.isEmpty())
          map.computeIfAbsent(id, k -> new ArrayList<>()).add(entry.getKey());
        else if (map.containsKey(id))
          map.get(id).add(entry.getKey());
      }
    }
    map.values().removeIf(List::isEmpty);
    // Windows come out of a ConcurrentHashMap in no set order, so each list is sorted by start.
    for (List<CavSchedulePreview> previews : map.values())
      previews.sort(Comparator.comparingLong(CavSchedulePreview::getSt));

    CavScheduleTaskMessage<T> message = new CavScheduleTaskMessage<>();
    message.setScheduleMap(map);
    message.setStatus(new CavScheduleStatus(200, 200, "Today Schedule Map."));
    return message;
  }
}
