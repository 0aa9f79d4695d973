/*
 * Sends several events for one alert ID to the ServiceNow and PagerDuty plug-ins and checks the
 * records ExtApiServer keeps. The first event must open an incident, and later events must update
 * or close that same incident. Variants change config keys: logToDB, the SOAP version, and
 * PagerDuty API version 1.
 */
package com.dorrerio.extension.sendNotification;

import static com.dorrerio.extension.sendNotification.ExtApi.SERVER;
import static com.dorrerio.extension.sendNotification.ExtApi.event;
import static com.dorrerio.extension.sendNotification.ExtApi.last;
import static com.dorrerio.extension.sendNotification.ExtApi.send;
import static com.dorrerio.extension.sendNotification.ExtApi.to;
import static com.dorrerio.extension.sendNotification.ExtApi.useConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.extapi.ExtApiServer.Received;

/** Plug-ins that open an incident and update or close it on the next event of the same alert. */
class IncidentExtensionsTest
{
  @Test
  void serviceNowCreatesAnIncidentThenClosesIt()
  {
    useConfig("servicenow", config -> {});
    List<CavExtensionResponse> created = send(event(101, "Critical", "Started", "CPU at 95%"), to("servicenow", null));
    assertEquals(201, created.get(0).getResponseCode());
    // The sys_id from the create answer is the key of the incident the server stores.
    String sysId = (String) ((Map<?, ?>) created.get(0).getResponse()).get("sys_id");
    Map<String, String> incident = SERVER.incident(sysId);
    assertEquals("Rule 'CPU High' for 'Tier1>Server1' is violated", incident.get("short_description"));
    // Critical gives impact 1.
    assertEquals("1", incident.get("impact"));
    assertEquals("Monitoring", incident.get("category"));

    send(event(101, "Critical", "Ended", "CPU back to normal"), to("servicenow", null));
    // The Ended event of alert 101 must become exactly one PUT to this incident, which sets state
    // 4 and the close notes.
    assertEquals(1, SERVER.received("PUT", "/api/now/table/incident/" + sysId).size());
    assertEquals("4", incident.get("state"));
    assertEquals("The alert ended; closed by the Alert Manager.", incident.get("close_notes"));
  }

  @Test
  void serviceNowKeepsItsIncidentsInMapDbAcrossEvents()
  {
    useConfig("servicenow", config -> config.addProperty("logToDB", "1"));
    // With logToDB set, the first event creates the incident and the two Continues events each
    // update it. That gives two PUTs, with the last message as comments.
    for (int i = 0; i < 3; i++)
      send(event(102, "Major", i == 0 ? "Started" : "Continues", "Disk slow " + i), to("servicenow", null));

    // The sys_id is cut from the path of the last PUT, after the table prefix.
    String sysId = last("PUT", "/api/now/table/incident/").path.substring("/api/now/table/incident/".length());
    assertEquals("Disk slow 2", SERVER.incident(sysId).get("comments"));
    assertEquals(2, SERVER.received("PUT", "/api/now/table/incident/" + sysId).size());
  }

  @Test
  void serviceNowSoapVersionInsertsThenUpdatesTheSameRecord()
  {
    // Version Dublin makes the plug-in post to /incident.do instead of the table API.
    useConfig("servicenow", config -> config.addProperty("version", "Dublin"));
    send(event(103, "Minor", "Started", "Queue growing"), to("servicenow", null));
    send(event(103, "Major", "Upgraded", "Queue full"), to("servicenow", null));

    List<Received> calls = SERVER.received("POST", "/incident.do");
    assertEquals(2, calls.size());
    assertTrue(calls.get(0).body.contains("insert"), calls.get(0).body);
    assertTrue(calls.get(1).body.contains("<update"), calls.get(1).body);
    // The pattern's dot does not cross line breaks, so this yields the bare sys_id only when the
    // answer is a single line.
    String sysId = calls.get(0).answer.replaceAll(".*<sys_id>([^<]*)</sys_id>.*", "$1");
    assertEquals("Queue full", SERVER.incident(sysId).get("comments"));
    // The Upgraded event at Major sets impact 2 and sets the comments to its message.
    assertEquals("2", SERVER.incident(sysId).get("impact"));
  }

  @Test
  void pagerDutyV2TriggersThenResolvesByDedupKey()
  {
    useConfig("pagerduty", config -> {});
    List<CavExtensionResponse> triggered = send(event(201, "Critical", "Started", "Heap full"), to("pagerduty", null));
    assertEquals(202, triggered.get(0).getResponseCode());
    // The dedup_key from the trigger answer is the key the Ended event must resolve.
    String key = (String) ((Map<?, ?>) triggered.get(0).getResponse()).get("dedup_key");
    JsonObject trigger = last("POST", "/v2/enqueue").json();
    // The payload carries the severity in lower case.
    assertEquals("critical", trigger.getAsJsonObject("payload").get("severity").getAsString());
    assertEquals("triggered", SERVER.pagerDutyState(key));

    send(event(201, "Critical", "Ended", "Heap fine"), to("pagerduty", null));
    assertEquals("resolved", SERVER.pagerDutyState(key));
  }

  @Test
  void pagerDutyV1GivenAsTextTriggersThenResolvesThroughMapDb()
  {
    // apiVersion is given as the text 1, together with the version 1 path and logToDB. The
    // incident_key must therefore be found again when the Ended event arrives.
    useConfig("pagerduty", config -> {
      config.addProperty("apiVersion", "1");
      config.addProperty("urlPath", "generic/2010-04-15/create_event.json");
      config.addProperty("logToDB", "1");
    });
    List<CavExtensionResponse> triggered = send(event(202, "Major", "Started", "Threads stuck"), to("pagerduty", null));
    assertEquals(200, triggered.get(0).getResponseCode());
    String key = (String) ((Map<?, ?>) triggered.get(0).getResponse()).get("incident_key");

    send(event(202, "Major", "Ended", "Threads fine"), to("pagerduty", null));
    assertEquals("resolved", SERVER.pagerDutyState(key));
  }
}
