/*
 * Checks the shell-command plugin base in two ways: a real plugin's result maps its command string
 * to that command's output, and a command that exits non-zero gives an empty map.
 */
package com.dorrerio.alert.plugins.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ContextualAnalysisPluginCommandLineBaseTest {

  @Test
  void diskUsagePluginMapsItsCommandToTheOutput() {
    Map<String, String> result = new DiskUsagePlugin().process(new ActiveEvent());
    assertEquals(1, result.size());
    // The map key is the exact command text; df lists the root filesystem, whose mount point
    // contains a slash.
    assertTrue(result.get("df -h /").contains("/"));
  }

  @Test
  void failingCommandGivesNoResult() {
    ContextualAnalysisPluginCommandLineBase failing = new ContextualAnalysisPluginCommandLineBase() {
      @Override
      public boolean supports(int mgId, int metricId) {
        return true;
      }

      @Override
      protected String getCommand(ActiveEvent activeEvent) {
        // The command prints a line and then exits with status 3. An empty result therefore shows
        // that the output is dropped on a non-zero exit, not only when nothing is printed.
        return "echo partial; exit 3";
      }
    };
    assertTrue(failing.process(new ActiveEvent()).isEmpty());
  }
}
