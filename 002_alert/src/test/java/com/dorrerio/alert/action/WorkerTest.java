/*
 * Runs a shell command that writes one line to standard error and then 100000 lines to standard
 * output, and checks that Worker returns every line without blocking.
 */
package com.dorrerio.alert.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class WorkerTest {
  @Test
  void readsAnOutputLargerThanThePipeBeforeTheErrorStreamEnds() throws Exception {
    Process process = new ProcessBuilder("sh", "-c", "echo failed >&2; seq 100000").start();
    // The preemptive 20-second limit fails the test instead of hanging the build if reading stalls
    // while the child waits on a full output pipe.
    String output = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new Worker(process).call());
    assertEquals("failed\n1\n2\n", output.substring(0, 11));
    // One error line plus the numbers 1 to 100000 gives 100001 lines, because split drops the
    // empty string after the final newline.
    assertEquals(100001, output.split("\n").length);
  }
}
