/*
 * Shows that each cache endpoint empties exactly the named Spring cache, so the next read goes to
 * MongoDB. A maintenance read once fills the cache; a direct database write then stays invisible
 * until its clear endpoint is called. A probe entry is then put straight into every cache and must
 * be gone after its clear endpoint and again after clear-all.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorrerio.alert.AlertManagerTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

class CacheControllerTest extends AlertManagerTestBase {
  /**
   * Maps each path segment of /alert/cache/{segment}/clear to the cache name it must empty.
   */
  private static final Map<String, String> CACHES = Map.of("action", "actions", "action/history", "actionshistory", "config", "configcache",
      "aevent", "aecache", "hevent", "hecache", "mailsms", "mailsmsConfig", "maintenance", "maintenancecache", "rule", "rulecache");

  @Autowired
  private CacheManager caches;

  @Autowired
  private MongoTemplate mongo;

  /**
   * Searches the full maintenance list served by the application and returns the name for the id,
   * or null when no entry has it.
   */
  private String maintenanceName(int id) {
    for (var m : Json.post(rest, "/alert/maintenance/all", "{}").get("maintenances"))
      if (m.get("id").asInt() == id)
        return m.get("name").asText();
    return null;
  }

  @Test
  void aClearMakesTheNextReadComeFromTheDatabase() {
    int id = Json.post(rest, "/alert/maintenance/add", "{'cctx':{'u':'ann'},'maintenances':[{'name':'ct before','attributes':{'subject':{'tags':[]}}}]}")
        .at("/maintenances/0/id").asInt();
    assertEquals("ct before", maintenanceName(id));
    // This write bypasses the service, so the cached list keeps the old name until it is cleared.
    mongo.updateFirst(Query.query(Criteria.where("_id").is(id)), Update.update("name", "ct after"), "maintenance");
    assertEquals("ct before", maintenanceName(id), "read from the cache");
    rest.getForObject("/alert/cache/maintenance/clear", String.class);
    assertEquals("ct after", maintenanceName(id));

    // The probe key is written through the CacheManager, so its absence proves the endpoint
    // emptied that very cache.
    CACHES.forEach((path, cache) -> {
      caches.getCache(cache).put("probe", "stale");
      rest.getForObject("/alert/cache/" + path + "/clear", String.class);
      assertNull(caches.getCache(cache).get("probe"), path);
    });
    CACHES.values().forEach(cache -> caches.getCache(cache).put("probe", "stale"));
    rest.getForObject("/alert/cache/clear-all", String.class);
    CACHES.values().forEach(cache -> assertNull(caches.getCache(cache).get("probe"), cache));
  }
}
