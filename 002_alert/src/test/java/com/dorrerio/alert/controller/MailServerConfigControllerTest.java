/*
 * Stores mail server settings through the endpoint and reads them back, checks that a request with
 * no user changes nothing, and shows that a direct write to the msconfig collection reaches the
 * cached settings through the change stream.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorrerio.alert.AlertManagerTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

class MailServerConfigControllerTest extends AlertManagerTestBase {
  @Autowired
  private MongoTemplate mongo;

  private JsonNode post(String path, String json) {
    return Json.post(rest, "/mailserver/config/" + path, json);
  }

  @Test
  void mailServerSettingsAreStored() {
    // The user in cctx becomes modifiedBy; the list of two sms entries is stored as given.
    JsonNode saved = post("update", "{'cctx':{'u':'ann'},'config':{'host':'127.0.0.1','port':2525,'sendTo':'ops@example.com','sms':['a','b']}}");
    assertEquals(200, saved.at("/status/httpCode").asInt());
    JsonNode config = post("all", "{}").get("config");
    assertEquals("127.0.0.1", config.get("host").asText());
    assertEquals(2525, config.get("port").asInt());
    assertEquals("ann", config.get("modifiedBy").asText());
    assertEquals(2, config.get("sms").size());

    // Without cctx the request is refused with status 119 and the stored port stays 2525.
    assertEquals(119, post("update", "{'config':{'host':'127.0.0.1','port':2626}}").at("/status/code").asInt(), "no user");
    assertEquals(2525, post("all", "{}").at("/config/port").asInt());

    // A change made in the database reaches the cached settings through the change stream.
    mongo.updateFirst(Query.query(Criteria.where("_id").is("Default_Setting")), Update.update("port", 2727), "msconfig");
    // The change stream is asynchronous, so the settings are polled for up to 20 seconds.
    waitFor("the changed mail server port", 20000, () -> post("all", "{}").at("/config/port").asInt() == 2727);
  }
}
