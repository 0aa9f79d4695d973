/*
 * Checks, in a fixed order, what the Alert Manager does at start-up. It loads the vendor rule and
 * extension config from the work directory. It initialises the engine with config, rule and event
 * frames. It passes on a rule added later, and after an engine restart it reconnects and sends the
 * init frames again. Order 2 restarts the engine, so it must run after order 1; that is why
 * MethodOrderer.OrderAnnotation is used. Each check reads the frame lines the shared ENGINE
 * received.
 */
package com.dorrerio.alert.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventConditions;
import com.dorrerio.alert.event.service.EventTransactionService;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleAttributes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * The start: work directory files loaded, the Alert Engine initialised, rule changes followed,
 * and a stopped engine reconnected and initialised again.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest extends AlertManagerTestBase {
  /**
   * The id of the rule loaded from the vendor default files in the work directory.
   */
  private static final int VENDOR_RULE = 100001;

  @Autowired
  private MongoTemplate mongo;
  @Autowired
  private EventTransactionService events;

  /**
   * Matches only frames for the test TR, using the "TR <tr>: " prefix each received line starts
   * with.
   */
  private static boolean received(String start) {
    return ENGINE.received().stream().anyMatch(line -> line.startsWith("TR " + TR + ": " + start));
  }

  @Test
  @Order(1)
  void startLoadsWorkFilesInitialisesEngineAndFollowsRuleChanges() throws Exception {
    Path alertManager = Paths.get(System.getenv("NS_WDIR"), "AlertManager");
    // The loaded vendor file has been moved out of vender_default into vender_default_processed.
    assertTrue(Files.exists(alertManager.resolve("vender_default_processed/cpu_utilization.json")));
    assertFalse(Files.exists(alertManager.resolve("vender_default/cpu_utilization.json")));
    assertTrue(mongo.findById(VENDOR_RULE, Rule.class).isVenderRule());

    // The Teams extension config is stored with its send_message paths made absolute.
    Config config = mongo.findById("Default_Setting", Config.class);
    // The extension path stored in Mongo is absolute.
    assertEquals("http://127.0.0.1:8099/webhook/ops",
        config.getExtension().get("microsoftteams").getAppConfig().get(0).getPath_variable().get("send_message"));
    // Written back into its config.json, which keeps the members the Teams plug-in reads.
    String teams = Files.readString(Paths.get(System.getenv("NS_WDIR"), "webapps/sys/CavExtensionsConfig/microsoftteams/config.json"));
    assertTrue(teams.contains("\"sendMessageTo\"") && teams.contains("\"channels\""), teams);

    // On start the engine receives a config add, then an init rule add with the vendor rule, then
    // an event init that lists no alerts. A failing check prints all received lines.
    assertTrue(received("config add enable=true"), ENGINE.received().toString());
    assertTrue(received("rule add init=true rules=1 [id=" + VENDOR_RULE + " name=Vendor: CPU Utilization High"),
        ENGINE.received().toString());
    assertTrue(received("event init rules=1 rulesAvailable=true [rule " + VENDOR_RULE + " lastAlertId=0 alerts=0]"),
        ENGINE.received().toString());

    // The change monitor hands a new rule to the engine.
    Rule rule = new Rule();
    rule.setName("Startup rule");
    rule.setAttributes(new RuleAttributes());
    // addRule stores the rule. The wait then proves the change monitor sent it to the engine as a
    // non-init add.
    int id = addRule(rule);
    waitFor("rule add of the new rule", 20000, () -> received("rule add init=false rules=1 [id=" + id + " name=Startup rule"));
  }

  @Test
  @Order(2)
  void stoppedEngineIsReconnectedAndInitialisedAgain() throws Exception {
    // An active alert without metrics or conditions still makes a readable init frame.
    ActiveEvent alert = new ActiveEvent();
    alert.setTr(Integer.parseInt(TR));
    alert.setRuleId(VENDOR_RULE);
    alert.setActiveId(7);
    alert.setSeverity((byte) 2);
    alert.setCurrentValue("97.5");
    alert.setSt(System.currentTimeMillis());
    alert.setConditions(new EventConditions());
    events.addEvent(alert);

    restartEngine();
    // Up to 40 s, to allow the listener's retry delay before it subscribes again.
    waitFor("the listener to reconnect", 40000, () -> received("alert subscription"));
    assertTrue(received("config add"), ENGINE.received().toString());
    assertTrue(received("rule add init=true"), ENGINE.received().toString());
    // The alert's id, severity and value appear in the rule's entry of the event init frame.
    assertTrue(ENGINE.received().stream().anyMatch(line -> line.contains("[rule " + VENDOR_RULE + " lastAlertId=0 alerts=1 {id=7 severity=2 value=97.5}]")),
        ENGINE.received().toString());
    // After reconnecting, maintenance windows are sent again in recovery mode 1.
    waitFor("maintenance recovery", 10000, () -> received("maintenance add recoveryMode=1"));
  }
}
