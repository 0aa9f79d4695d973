/*
 * Shared set-up for the SendNotification tests. A static initializer clears the work directory,
 * starts one ExtApiServer and writes every shipped extension config pointed at its port. Helpers
 * then build an event, send it and read back what the server received. Tests call useConfig before
 * sending, because each call overwrites that extension's config.json and earlier edits otherwise
 * carry over to later tests.
 */
package com.dorrerio.extension.sendNotification;

import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.extension.client.dto.NotificationConfig;
import com.dorrerio.extension.enums.ExtensionEventID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import stubs.extapi.ExtApiServer;
import stubs.extapi.ExtApiServer.Received;

/**
 * The remote APIs' stand-in, started once for all tests, and the work directory (NS_WDIR, set by
 * surefire) laid out with the shipped extension configs pointed at it.
 */
final class ExtApi
{
  static final ExtApiServer SERVER;
  private static final Path SHIPPED = Paths.get("..", "work", "webapps", "sys", "CavExtensionsConfig");
  /**
   * NS_WDIR must be set: with a null first element Paths.get throws, and the class fails to
   * initialize.
   */
  private static final Path CONFIGS = Paths.get(System.getenv("NS_WDIR"), "webapps", "sys", "CavExtensionsConfig");

  static
  {
    try (Stream<Path> old = Files.exists(CONFIGS.getParent()) ? Files.walk(CONFIGS.getParent()) : Stream.empty())
    {
      // Reverse order deletes files before the directories that hold them, because File.delete
      // does not remove a non-empty directory. The whole sys folder above the configs is cleared.
      old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
      // Port 0 lets the system pick a free port, which is read back through getPort.
      SERVER = ExtApiServer.start(0);
      try (Stream<Path> dirs = Files.list(SHIPPED))
      {
        dirs.forEach(dir -> useConfig(dir.getFileName().toString(), config -> {}));
      }
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private ExtApi()
  {
  }

  /** Writes the shipped config of an extension, pointed at the stand-in and changed by edit. */
  static void useConfig(String dir, Consumer<JsonObject> edit)
  {
    try
    {
      String text = new String(Files.readAllBytes(SHIPPED.resolve(dir).resolve("config.json")), StandardCharsets.UTF_8);
      // The text 8099 is replaced anywhere in the file before parsing, not only inside URLs.
      JsonObject config = JsonParser.parseString(text.replace("8099", String.valueOf(SERVER.getPort()))).getAsJsonObject();
      edit.accept(config);
      Files.createDirectories(CONFIGS.resolve(dir));
      Files.write(CONFIGS.resolve(dir).resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /** An event as the Alert Manager's extension action hands it on. */
  static Map<String, Object> event(long alertId, String severity, String status, String message)
  {
    Map<String, Object> data = new HashMap<>();
    data.put("severity", severity);
    data.put("rule_name", "CPU High");
    data.put("subject", "Tier1>Server1");
    data.put("event_time", "06/14/24 16:47:49");
    data.put("conditions", "CPU Utilization(Pct) > 90");
    data.put("rule_msg", message);
    data.put("rule_desc", "Kill the runaway process");
    data.put("exp", "C1");
    // SendNotification splits this at " to " into the start and end time.
    data.put("event_time_range", "06/14/24 16:42:49 to 06/14/24 16:47:49");
    data.put("status", status);
    data.put("value", "95.5");
    data.put("timezone", "UTC");
    data.put("alert_id", String.valueOf(alertId));
    data.put("nd_ip", "127.0.0.1");
    data.put("rule_id", "7");
    return data;
  }

  static List<CavExtensionResponse> send(Map<String, Object> data, NotificationConfig... notifications)
  {
    // Builds the unique ID as alertId_7, for example 401_7, where 7 matches the event's rule_id.
    return SendNotification.sendNotification(data, ExtensionEventID.ALERT.getEventId(), data.get("alert_id") + "_7", Arrays.asList(notifications));
  }

  static NotificationConfig to(String name, String policy)
  {
    return new NotificationConfig(name, policy);
  }

  /** The last request the stand-in received for the method and path. */
  static Received last(String method, String path)
  {
    List<Received> requests = SERVER.received(method, path);
    // Throws IndexOutOfBoundsException when nothing was received for that method and path.
    return requests.get(requests.size() - 1);
  }
}
