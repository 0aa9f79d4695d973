package com.dorrerio.alert;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.service.RuleTransactionService;
import com.dorrerio.common.dto.Cctx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.engine.AlertEngineStub;
import stubs.mongo.MongoLauncher;

/**
 * The whole Alert Manager, started once for all test classes that extend this one: subclasses add
 * no configuration of their own (no @DynamicPropertySource, @MockBean, @TestPropertySource), so
 * Spring reuses one context. It runs against the MongoDB stand-in, the Alert Engine stand-in of TR
 * {@link #TR} and PostgreSQL on 127.0.0.1:5432 (alert/alert, alertdb), in a schema of its own that
 * Hibernate creates and drops. NS_WDIR is target/work, a copy of the repo's work directory (see the
 * pom); thread.poolcount and tomcat.client.* are surefire system properties.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AlertManagerTestBase {
  /** The test run whose Alert Engine stand-in the application connects to. */
  protected static final String TR = "1";
  protected static final MongoLauncher MONGO = MongoLauncher.start("127.0.0.1", 0);
  protected static AlertEngineStub ENGINE;
  private static final String SCHEMA = "test_" + ProcessHandle.current().pid();

  static {
    try {
      ENGINE = new AlertEngineStub(Map.of(TR, 0));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    System.setProperty("alert.engine.ports", TR + ":" + ENGINE.port(TR));
  }

  @DynamicPropertySource
  static void stands(DynamicPropertyRegistry registry) {
    registry.add("spring.data.mongodb.port", MONGO::getPort);
    registry.add("spring.datasource.url", () -> "jdbc:postgresql://127.0.0.1:5432/alertdb?currentSchema=" + SCHEMA);
    registry.add("spring.datasource.username", () -> "alert");
    registry.add("spring.datasource.password", () -> "alert");
    registry.add("spring.jpa.properties.hibernate.default_schema", () -> SCHEMA);
    registry.add("spring.jpa.properties.hibernate.hbm2ddl.create_namespaces", () -> "true");
    registry.add("spring.jpa.hibernate.ddl-auto", () -> "create-drop");
  }

  /** Calls the application; paths such as "/alert/rule/all" go to its random port. */
  @Autowired
  protected TestRestTemplate rest;

  @LocalServerPort
  protected int port;

  @Autowired
  private RuleTransactionService ruleService;

  protected String baseUrl() {
    return "http://127.0.0.1:" + port;
  }

  /** The start-up init has reached the engine once its listener has subscribed to alerts. */
  @BeforeEach
  void engineSubscribed() throws InterruptedException {
    assertTrue(ENGINE.awaitSubscriber(TR, 60000), "no alert subscription from the Alert Manager");
  }

  /** A request body of JSON text. */
  public static HttpEntity<String> jsonBody(String json) {
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    return new HttpEntity<>(json, headers);
  }

  /** Adds the rule as user "test" does (opType 31) and returns its new id. */
  protected int addRule(Rule rule) throws PSQLException {
    RuleRequest request = new RuleRequest();
    request.setRules(new ArrayList<>(List.of(rule)));
    Cctx cctx = new Cctx();
    cctx.setU("test");
    request.setCctx(cctx);
    request.setOpType((short) 31);
    return ruleService.addRule(request).getId();
  }

  /** Stops the Alert Engine stand-in and starts a new one on the same port. */
  protected static void restartEngine() throws IOException {
    int enginePort = ENGINE.port(TR);
    ENGINE.close();
    ENGINE = new AlertEngineStub(Map.of(TR, enginePort));
  }

  /** Waits up to timeoutMs for the condition, failing with the description. */
  protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what);
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        fail("interrupted waiting for " + what);
      }
    }
  }
}
