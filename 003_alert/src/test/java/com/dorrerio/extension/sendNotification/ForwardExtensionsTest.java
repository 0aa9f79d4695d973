/*
 * Drives the alertsender and genericrest plug-ins through SendNotification, checks the requests
 * ExtApiServer received, and checks how a broken config is reported. The server is shared by all
 * tests, so request counts are read before sending and compared as differences.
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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.extapi.ExtApiServer.Received;

/** The forward to another server, the config-driven extension, and how failures are reported. */
class ForwardExtensionsTest
{
  /**
   * Gives the genericrest token and app the name, so the token and records it keeps are its own;
   * returns the app config.
   */
  private static JsonObject renamed(JsonObject config, String name)
  {
    // Only the first token entry and the first app entry are renamed, so the config must hold at
    // least one of each.
    config.getAsJsonArray("tokenConfig").get(0).getAsJsonObject().addProperty("name", name);
    JsonObject app = config.getAsJsonArray("appConfig").get(0).getAsJsonObject();
    app.addProperty("name", name);
    return app;
  }

  @Test
  void alertSenderForwardsTheAlertToTheOtherServer()
  {
    useConfig("alertsender", config -> {});
    send(event(401, "Major", "Started", "Forwarded alert"), to("alertsender", null));
    JsonObject alert = last("POST", "/DashboardServer/web/AlertDataService/genCustomAlert").json();
    assertEquals("Forwarded alert", alert.get("alertMessage").getAsString());
    // Major is forwarded as severity code 2, and alert ID 401 comes from the event's alert_id.
    assertEquals("2", alert.get("alertSeverity").getAsString());
    assertEquals("401", alert.get("alertId").getAsString());
    // The notification's policy is null, yet the forwarded alert must name Ops.
    assertEquals("Ops", alert.get("policyName").getAsString());
  }

  @Test
  void configDrivenExtensionGetsATokenOnceThenCreatesAndUpdatesItsRecord()
  {
    useConfig("genericrest", config -> {});
    // Token requests made by earlier tests are counted first, so only this test's requests are
    // compared.
    int tokens = SERVER.received("POST", "/rest/token").size();
    List<CavExtensionResponse> created = send(event(402, "Critical", "Started", "Pool exhausted"), to("genericrest", "Ops"));
    assertEquals(201, created.get(0).getResponseCode());
    // The create needs exactly one token request.
    assertEquals(tokens + 1, SERVER.received("POST", "/rest/token").size());
    String id = ((JsonObject) created.get(0).getResponse()).getAsJsonObject("result").get("id").getAsString();
    // Critical maps to urgency 1 in the stored record.
    assertEquals("1", SERVER.record(id).get("urgency"));
    assertTrue(SERVER.record(id).get("message").contains("\"severity\":\"Critical\""));

    send(event(402, "Critical", "Ended", "Pool fine"), to("genericrest", "Ops"));
    // The Ended event of the same alert 402 reuses the kept token and updates the record by PUT.
    // Ending sets severity Normal, which the record shows as urgency 4.
    assertEquals(tokens + 1, SERVER.received("POST", "/rest/token").size());
    assertEquals(200, last("PUT", "/rest/incidents/" + id).status);
    assertEquals("4", SERVER.record(id).get("urgency"));

    // A policy with no app gives an empty list rather than a 500 entry. So the plug-in returned no
    // response and did not throw, since SendNotification would report a throw as 500.
    assertEquals(0, send(event(403, "Critical", "Started", "Other policy"), to("genericrest", "Dev")).size());
  }

  @Test
  void tokenRequestWithAJsonBodyKeepsItsValues()
  {
    useConfig("genericrest", config -> {
      renamed(config, "genericjson");
      // Without mediaType the token body goes out as JSON, which is why json() can read client_id
      // from it.
      config.getAsJsonArray("tokenConfig").get(0).getAsJsonObject().getAsJsonObject("body").remove("mediaType");
    });
    send(event(404, "Minor", "Started", "JSON token"), to("genericrest", "Ops"));
    Received token = last("POST", "/rest/token");
    assertEquals("example-client-id", token.json().get("client_id").getAsString());
    assertEquals(200, token.status);
    assertEquals(201, last("POST", "/rest/incidents").status);
  }

  @Test
  void queryParametersGivenAsAnArrayFormOneQuery()
  {
    useConfig("genericrest", config -> renamed(config, "genericquery")
        .add("query_param", new Gson().fromJson("[{\"a\":\"1\"},{\"b\":\"2\"}]", JsonArray.class)));
    send(event(406, "Minor", "Started", "Query"), to("genericrest", "Ops"));
    // Each single-key object of the array becomes one parameter, and the parameters are joined
    // with & in array order.
    assertEquals("a=1&b=2", last("POST", "/rest/incidents").query);
  }

  @Test
  void aResponseLackingOneMappedFieldStillKeepsTheRecordId()
  {
    useConfig("genericrest", config -> renamed(config, "genericpartial")
        .add("res", new Gson().fromJson("{\"$r_name\":\"reference\",\"$a_id\":\"id\"}", JsonObject.class)));
    List<CavExtensionResponse> created = send(event(407, "Major", "Started", "Partial"), to("genericrest", "Ops"));
    String id = ((JsonObject) created.get(0).getResponse()).getAsJsonObject("result").get("id").getAsString();
    send(event(407, "Major", "Ended", "Partial"), to("genericrest", "Ops"));
    assertEquals(200, last("PUT", "/rest/incidents/" + id).status);
  }

  @Test
  void aConfigLackingAKeyAnswersNothingAndTheOtherNotificationsStillRun()
  {
    useConfig("slack", config -> config.remove("accessToken"));
    useConfig("microsoftteams", config -> {});
    int cards = SERVER.received("POST", "/webhook/ops").size();
    List<CavExtensionResponse> responses = send(event(405, "Critical", "Started", "Broken slack"), to("slack", "Ops"), to("microsoftteams", "Ops"));
    // Slack without accessToken adds no entry at all, not even a 500, so the single response is
    // Teams' 200 and its card is still posted.
    assertEquals(1, responses.size());
    assertEquals(200, responses.get(0).getResponseCode());
    assertEquals(cards + 1, SERVER.received("POST", "/webhook/ops").size());
  }
}
