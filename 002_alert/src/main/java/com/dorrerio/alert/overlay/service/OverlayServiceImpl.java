/*
 * Builds overlay points from alert event history. getOverlayDataBasedOnFilter fetches events
 * through HistoryEventTransactionService, drops some by reason, severity and event type, and
 * groups the rest under a rule, active and tag key. addEvent applies the request's metric and
 * subject filters, and addOverlayDataIntoList turns each passing event into an OverlayDataInfo. A
 * map shared across one call links each activeId_ruleId pair to the sequence id where that alert
 * started, so later points of the alert reuse it.
 */
package com.dorrerio.alert.overlay.service;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.EventUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.overlay.dto.OverlayData;
import com.dorrerio.alert.overlay.dto.OverlayDataInfo;
import com.dorrerio.alert.overlay.dto.OverlayRequest;
import com.dorrerio.alert.overlay.dto.OverlayResponse;
import com.dorrerio.alert.rule.dto.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class OverlayServiceImpl
{
  private static final Logger log = LogManager.getLogger(OverlayServiceImpl.class);
  @Autowired
  HistoryEventTransactionService hisService;


  public OverlayResponse getOverlayDataBasedOnFilter(OverlayRequest req)
  {
    OverlayResponse res = new OverlayResponse();
    try
    {
      List<EventHistory> events = hisService.getOverlayEvents(req);
      // Lives only for this call, so start sequence ids are cached per request and looked up at
      // most once per activeId_ruleId pair, unless a start event replaces them.
      Map<String,Long> activeToSequenceId = new HashMap<String, Long>();

      ArrayList<OverlayData> data = new ArrayList<OverlayData>();
      StringBuilder keyBuilder = new StringBuilder();

      for(EventHistory event : events)
      {
        // Events with reason 2, or whose severity did not change, never reach the output.
        if(event.getReason() == 2 || event.getSeverity() == event.getPrevSeverity())
          continue;

        // A null or empty eventType list means no type filter.
        if(req.getEventType() != null && req.getEventType().size() > 0 && !req.getEventType().contains(event.getEventType()))
          continue;

        // The key is ruleId_activeId_tagInfo, so rule 7, active 3 and tag x give 7_3_x. The
        // builder is cleared at the end of each pass, and skipped events leave it empty because
        // they continue before appending.
        String key = keyBuilder.append(event.getRuleId()).append("_").append(event.getActiveId()).append("_").append(event.getTagInfo()).toString();

        OverlayData d = new OverlayData();
        d.setId(key);

        // indexOf compares with OverlayData.equals against a probe that holds only the id, and
        // scans the list once per event.
        int idx = data.indexOf(d);

        if(idx < 0)
        {
          // A new group is kept only if addEvent added at least one point to it.
          if(addEvent(event, d, req, activeToSequenceId))
            data.add(d);
        }

        else
        {
          d = data.get(idx);
          addEvent(event, d, req, activeToSequenceId);          
        }

        keyBuilder.setLength(0);
      }

      res.setData(data);
    }
    catch(Exception e){
      // Failures are logged rather than thrown, and the response comes back without data because
      // setData runs only after the loop finishes.
      log.error("Error while getting overlay data-{}", e.getMessage());
    }
    return res;
  }


  private boolean addEvent(EventHistory event, OverlayData idByAlerts , OverlayRequest req, Map<String,Long> activeToSequenceId)
  {
    ArrayList<OverlayDataInfo> infoList = idByAlerts.getInfo();

    if(infoList == null)
    {
      infoList = new ArrayList<OverlayDataInfo>();
      idByAlerts.setInfo(infoList);
    }

    boolean matchMetric = false;
    boolean matchSubject = false;
    boolean elementAdded = false;

    // With no metric filters, every event is added once. Otherwise each requested metric is tested
    // separately and adds its own point, so one event can appear several times.
    if(req.getMetrics() != null && req.getMetrics().size() > 0)
    {
      for (Metric metric : req.getMetrics()) 
      {
        matchMetric = false;
        matchSubject = false;

        if(metric.getMeasure() != null && event.getMetrics() != null)
        {
          for(Metric evtMetric : event.getMetrics())
          {
            // A measure matches only when both the mg id and the metric id are equal.
            if(metric.getMeasure().getMgId() == evtMetric.getMeasure().getMgId() && metric.getMeasure().getMetricId() == evtMetric.getMeasure().getMetricId())
              matchMetric = true;
          }
        }

        if(metric.getSubject() != null)
        {
          for (Subject subject : metric.getSubject())
          {
            String t = CommonUtility.getTagInfo(subject.getTags());

            if(event.getMetrics() != null)
            {
              for (Metric evtMetric : event.getMetrics())
              {
                for(Subject eventSubject : evtMetric.getSubject())
                {
                  String et = CommonUtility.getTagInfo(eventSubject.getTags());
                  // Appending > to both sides limits prefix matches to whole tag segments: t "A"
                  // matches et "A>B" because "A>B>" starts with "A>", but it does not match "AB".
                  if(et.equals(t) || (et + ">").startsWith(t + ">")) //whether m_k1="m_v1" or m_k1="m_v1" > k2 = "v2", add.
                  {
                    matchSubject = true;
                  }
                }
              }
            }
          }
        }

        // A point is added when the metric asks for nothing, when measure and subject are both
        // asked for and both match, or when only one of them is asked for and that one matches.
        if( 
          metric.getMeasure() == null && metric.getSubject() == null ||                                                     //assueme there is no subject and measure asked for. Add
          (metric.getMeasure() != null && metric.getSubject() != null && matchMetric && matchSubject) ||                    //assumes measure, subject specified and matches. Add
          (metric.getMeasure() == null && metric.getSubject() != null && !matchMetric && matchSubject) ||                   //when only subject is specified, if measure in the incident does not match whereas subject does, then add
          (metric.getMeasure() != null && metric.getSubject() == null && matchMetric && !matchSubject)                      //when only measure is specified, if subject in the incident does not match whereas measure does, then add
        )
        {
          addOverlayDataIntoList(infoList, event, activeToSequenceId);

          elementAdded = true;
        }
      }
    }
    else 
    {
      addOverlayDataIntoList(infoList, event, activeToSequenceId);
      elementAdded = true;
    }

    return elementAdded;
  }


  private void addOverlayDataIntoList(ArrayList<OverlayDataInfo> infoList, EventHistory event,  Map<String,Long> activeToSequenceId)
  {
    // An event with reason 1 and previous severity 0 records its own sequence id as the start for
    // its activeId_ruleId pair. Other events reuse a recorded start or ask hisService for it.
    if(event.getReason() == 1 && event.getPrevSeverity() == 0 )
    {
      activeToSequenceId.put(event.getActiveId() + "_" + event.getRuleId(), event.getSequenceId());
    }
    else if(!activeToSequenceId.containsKey(event.getActiveId() + "_" + event.getRuleId()))
    {
      activeToSequenceId.put(event.getActiveId() + "_" + event.getRuleId(), hisService.getStartedAlertSeqID(event.getActiveId(), event.getRuleId(),event.getTr(), event.getSequenceId()));
    }

    OverlayDataInfo info = new OverlayDataInfo();
    // st and alertTimeStamp both take the event's et value, so the equality and ordering of points
    // follow event time.
    info.setSt(event.getEt());
    info.setName(event.getEventType());
    info.setSev(EventUtility.getSeverity(event.getSeverity()));
    info.setPrevSev(EventUtility.getSeverity(event.getPrevSeverity()));
    info.setState(EventUtility.getReasonForOverlay(event.getReason()));
    // Reads the start sequence id that one of the branches above stored for this pair.
    info.setSequenceId(activeToSequenceId.get(event.getActiveId() + "_" + event.getRuleId()));
    info.setTagInfo(event.getTagInfo());
    info.setAlertValue(event.getCurrentValue());
    info.setAlertTimeStamp(event.getEt());
    infoList.add(info);
  }
}
