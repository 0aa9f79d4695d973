/*
 * Runs the command returned by getCommand through /bin/sh -c, with stderr merged into stdout so
 * that error text lands in the same captured string. A background task drains that output while
 * the calling thread waits up to TIMEOUT_SECONDS for the process to exit, and then waits up to the
 * same time again for the drained text. The result map gets an entry only when the exit code is
 * zero, and then holds the trimmed text. Once the process has started, the finally block destroys
 * it on every path.
 */
package com.dorrerio.alert.plugins.service.impl;

import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.plugins.service.ContextualAnalysisPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Template for plugins that run a shell command on this machine. The result maps the command to
 * its output; a command that fails to start, exits non-zero or runs past the timeout gives an
 * empty map.
 */
public abstract class ContextualAnalysisPluginCommandLineBase implements ContextualAnalysisPlugin {
    private static final Logger logger = LogManager.getLogger(ContextualAnalysisPluginCommandLineBase.class);

    /**
     * Used twice, first for the process exit and then for collecting its output, so one call can
     * block for about 60 s at worst.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * The returned string is parsed by /bin/sh and also becomes the key of the result map.
     */
    protected abstract String getCommand(ActiveEvent activeEvent);

    @Override
    public Map<String, String> process(ActiveEvent activeEvent) {
        Map<String, String> result = new HashMap<>();
        String command = getCommand(activeEvent);
        logger.debug("Going to run command {}", command);
        Process process = null;
        try {
            process = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            // Read while the command runs, so a large output cannot block it.
            CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> read(in));
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                logger.error("Command {} did not end within {} s", command, TIMEOUT_SECONDS);
                return result;
            }
            // trim strips surrounding whitespace, such as the trailing newline after the last
            // output line.
            String text = output.get(TIMEOUT_SECONDS, TimeUnit.SECONDS).trim();
            if (process.exitValue() != 0) {
                logger.error("Command {} exited with {}: {}", command, process.exitValue(), text);
                return result;
            }
            result.put(command, text);
        } catch (Exception ex) {
            // Start errors, interruption and a timed-out read all end here and leave the map
            // empty; only the exception message is logged, not the stack trace.
            logger.error("Exception while running command {}, error is {}", command, ex.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Closes the stream when done, and any read error yields "", which a zero exit code would
     * still store as the output. Malformed UTF-8 is replaced, not rejected.
     */
    private static String read(InputStream in) {
        try (InputStream stream = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            stream.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }
}
