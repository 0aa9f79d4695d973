/*
 * Tests the config endpoints and the extension test endpoint against the running application, the
 * engine stub and a local webhook stub. An update changes only the named settings, records the
 * user and is sent to the engine; an unknown setting is refused and leaves the stored values as
 * they were. The finally block puts the defaults back and waits for the engine to see them, so
 * later tests start from the same state. The extension test writes a config file under NS_WDIR,
 * calls the endpoint and checks the one webhook request and the file written from its answer.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.extapi.ExtApiServer;

class ConfigControllerTest extends AlertManagerTestBase {
  private JsonNode post(String path, String json) {
    return Json.post(rest, "/alert/config/" + path, json);
  }

  @Test
  void updatesPatchTheStoredConfigAndReachTheEngine() {
    // The stored settings live in one document with id Default_Setting.
    assertEquals("Default_Setting", post("all", "{}").at("/config/id").asText());
    try {
      // Only the two listed settings change; modifiedBy is taken from the request's user.
      JsonNode updated = post("update", "{'cctx':{'u':'ann'},'update':{'minBaselineValue':2.5,'validSamplePct':60.0}}");
      assertEquals(200, updated.at("/status/httpCode").asInt());
      assertEquals("ann", updated.at("/config/modifiedBy").asText());
      assertEquals(2.5, post("all", "{}").at("/config/minBaselineValue").asDouble());
      waitFor("the config update at the engine", 20000, () -> ENGINE.received().stream()
          .anyMatch(l -> l.contains("config ") && l.contains("minBaselineValue=2.5 ") && l.contains("validSamplePct=60.0")));

      // An unknown setting is refused with HTTP 400 and status 102, and nothing is stored.
      JsonNode refused = post("update", "{'cctx':{'u':'ann'},'update':{'noSuchSetting':1}}");
      assertEquals(400, refused.at("/status/httpCode").asInt());
      assertEquals(102, refused.at("/status/code").asInt());
      assertEquals(2.5, post("all", "{}").at("/config/minBaselineValue").asDouble());
    } finally {
      // Notes how many lines the engine already has, so the wait below matches only lines that
      // arrive after the restore.
      int sent = ENGINE.received().size();
      post("update", "{'cctx':{'u':'ann'},'update':{'minBaselineValue':0.0,'validSamplePct':50.0}}");
      waitFor("the restored config at the engine", 20000, () -> ENGINE.received().stream().skip(sent)
          .anyMatch(l -> l.contains("config ") && l.contains("minBaselineValue=0.0 ")));
    }
  }

  @Test
  void extensionTestSendsATestMessage() throws Exception {
    // Port 0 lets the stub take any free port, which the config file then names.
    ExtApiServer ext = ExtApiServer.start(0);
    try {
      Path dir = Path.of(System.getenv("NS_WDIR"), "webapps/sys/CavExtensionsConfig/exttest");
      Files.createDirectories(dir);
      // The config is written with single quotes and turned into JSON; app 1 (key ops) maps the
      // answer fields reference and data, app 2 (key dev) has no mapping.
      Files.writeString(dir.resolve("config.json"), ("{'protocol':'http','hostName':'127.0.0.1:" + ext.getPort() + "','apiVersion':'webhook',"
          + "'msgContentType':0,'default_msg_format':{'rule':'$r_name'},'appConfig':[{'id':1,'key':'ops','name':'exttest','path_variable':{'send_message':'ops'},"
          + "'res':{'$r_name':'reference','$a_id':'data'},"
          + "'body':{'@type':'MessageCard','text':'$default_msg_format'}},{'id':2,'key':'dev','path_variable':{'send_message':'dev'}}]}").replace('\'', '"'));

      // Only app 1 is asked for, so exactly one request is expected.
      JsonNode res = post("extension/test", "{'exttest':{'appConfig':[{'id':1,'key':'ops'}]}}");
      assertEquals(200, res.at("/status/httpCode").asInt(), res.toString());
      List<ExtApiServer.Received> sent = ext.received("POST", "/webhook/");
      assertEquals(1, sent.size());
      // The path joins the apiVersion with the app's send_message path variable, giving
      // /webhook/ops.
      assertEquals("/webhook/ops", sent.get(0).path);
      // The body's text is the fixed test message and not the default rule format.
      assertEquals("Testing message from Example Corp.", sent.get(0).json().get("text").getAsString());
      // the answer's one mapped field is kept though the other is missing
      assertTrue(Files.readString(dir.resolveSibling("../CavExtensions/exttest")).contains("&&data=1"));

      // A name that climbs out of the extensions folder is refused with HTTP 500 before anything
      // is sent.
      assertEquals(500, post("extension/test", "{'../exttest':{'appConfig':[{'id':1,'key':'ops'}]}}").at("/status/httpCode").asInt());
      assertEquals(1, ext.received().size(), "nothing is sent for a name outside the extensions folder");
    } finally {
      ext.stop();
    }
  }
}
