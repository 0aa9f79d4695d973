/*
 * Sends alerts to the Slack, Microsoft Teams and Cisco Spark plug-ins. It checks that each message
 * reaches only the receiver listed under the notification's policy, with its text unchanged.
 * Counts are taken before sending because ExtApiServer is shared by all tests.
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
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.extapi.ExtApiServer.Received;

/** Plug-ins that post the alert as a message to the receivers of the alert's policy. */
class MessageExtensionsTest
{
  @Test
  void slackPostsToThePolicysChannelWithTheMessageIntact()
  {
    useConfig("slack", config -> {});
    int before = SERVER.received("POST", "/api/chat.postMessage").size();
    // The %, & and # in the message must survive the encoding of the post.
    send(event(301, "Critical", "Started", "CPU 95% & rising #1"), to("slack", "Dev"));
    assertEquals(before + 1, SERVER.received("POST", "/api/chat.postMessage").size());
    Received post = last("POST", "/api/chat.postMessage");
    // Policy Dev selects channel C0DEV from the Slack config.
    assertEquals("C0DEV", post.params.get("channel"));
    JsonObject attachment = JsonParser.parseString(post.params.get("attachments")).getAsJsonArray().get(0).getAsJsonObject();
    assertEquals("*Critical: CPU 95% & rising #1*", attachment.get("pretext").getAsString());
    assertTrue(post.answer.contains("\"ok\":true"), post.answer);

    // msgBodyType 0 switches to a GET with plain text that starts with the bold severity.
    useConfig("slack", config -> config.addProperty("msgBodyType", 0));
    send(event(301, "Critical", "Continues", "CPU 97% & rising #2"), to("slack", "Dev"));
    assertTrue(last("GET", "/api/chat.postMessage").params.get("text").startsWith("*Critical*: CPU 97% & rising #2"));
  }

  @Test
  void teamsPostsACardToThePolicysWebhookOnly()
  {
    useConfig("microsoftteams", config -> {});
    List<CavExtensionResponse> responses = send(event(302, "Major", "Started", "Latency high"), to("microsoftteams", "Ops"));
    assertEquals(200, responses.get(0).getResponseCode());
    // This count is absolute, not a difference: no shown test posts to the Dev webhook, whereas
    // /webhook/ops is also hit by ForwardExtensionsTest.
    assertEquals(0, SERVER.received("POST", "/webhook/dev").size());
    JsonObject card = last("POST", "/webhook/ops").json();
    assertEquals("Latency high", card.get("summary").getAsString());
    // 95.5 is the event's value field.
    assertTrue(card.toString().contains("\"value\":\"95.5\""), card.toString());
  }

  @Test
  void ciscoSparkFetchesATokenKeepsItWhileValidAndRefreshesItWhenExpired() throws InterruptedException
  {
    useConfig("ciscospark", config -> {});
    // A lifetime of 1 lets the sleep below outlast the token; finally restores 3600 so later tests
    // keep a valid token.
    SERVER.setTokenLifetime(1);
    try
    {
      int tokens = SERVER.received("POST", "/v1/access_token").size();
      send(event(303, "Critical", "Started", "Disk full"), to("ciscospark", "Ops"));
      send(event(303, "Critical", "Continues", "Disk still full"), to("ciscospark", "Ops"));
      // The second send reuses the first token, so there is one token request for both sends.
      assertEquals(tokens + 1, SERVER.received("POST", "/v1/access_token").size());
      Received message = last("POST", "/v1/messages");
      // room-ops is the room listed under policy Ops.
      assertEquals("room-ops", message.json().get("roomId").getAsString());
      assertTrue(message.json().get("markdown").getAsString().contains("Disk still full"));
      assertEquals(200, message.status);

      // After 1100 ms the token has expired, so the next send must fetch a second one.
      Thread.sleep(1100);
      send(event(303, "Critical", "Continues", "Disk full again"), to("ciscospark", "Ops"));
      assertEquals(tokens + 2, SERVER.received("POST", "/v1/access_token").size());
      assertEquals(200, last("POST", "/v1/messages").status);
    }
    finally
    {
      SERVER.setTokenLifetime(3600);
    }
  }
}
