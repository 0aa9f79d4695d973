/*
 * Manual test endpoint GET /test/td. It builds a throwaway Config with thread dumps turned on, an
 * ActionType of type 5 carrying a DiagnosticDump, and one ActiveEvent for a rule named TestRule.
 * It asks the factory for an ActionProvider and submits it to the shared event-manager executor.
 * The request thread then waits ten seconds before returning a placeholder string.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.action.ActionFactory;
import com.dorrerio.alert.action.ActionProvider;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.DiagnosticDump;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.manager.EventManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
public class TestController {
  @Autowired
  ActionFactory factory;

  @GetMapping("td")
  public String testThreadDump() {

    Config config = new Config();
    // getPolicy() is called on a brand-new Config, so the Config constructor must create its
    // policy object or this line throws.
    config.getPolicy().setThreadDump(true);

    ActionType actionType = new ActionType();
    actionType.setType((byte) 5);

    DiagnosticDump threadDump = new DiagnosticDump();
    // The execute and interval values are passed straight to the DiagnosticDump; the action that
    // reads them decides their meaning.
    threadDump.setExecute(5);
    threadDump.setInterval(50);
    actionType.setThreadDump(threadDump);

    List<ActiveEvent> events = new ArrayList<ActiveEvent>();
    ActiveEvent ev = new ActiveEvent();
    ev.setRuleName("TestRule");
    events.add(ev);

    ActionProvider actionProvider = factory.getAction(events, config, actionType, null);

    ExecutorService executor = EventManager.getExecutorServiceInstance();
    // The provider runs on a pool thread, not inline, just as real actions run when they come from
    // the event manager.
    executor.submit(actionProvider);

    try {
      // Holds the HTTP request for 10 * 1000 ms so the dump action has time to run before the
      // response goes back; on interrupt the flag is set again.
      Thread.sleep(10 * 1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
    }

    return "---";
  }
}
