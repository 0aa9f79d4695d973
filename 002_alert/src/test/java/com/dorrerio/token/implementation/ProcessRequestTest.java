/*
 * Runs ProcessRequest's GET and POST against a local JDK HttpServer. One context echoes the
 * request back, and the other always answers 500. The echoes show that a GET sends no Content-Type
 * and an empty body, while a POST sends the payload as application/json. The 500 case shows that
 * the reply body is returned rather than an error.
 */
package com.dorrerio.token.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorrerio.token.dto.CavTokenRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProcessRequestTest {

  private HttpServer server;
  private String base;

  @BeforeEach
  void start() throws Exception {
    // Port 0 asks the system for a free port, which is read back into base once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Echoes method, content type and body; /fail answers 500 with a JSON status.
    server.createContext("/echo", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // A missing header prints as null, so a GET with no Content-Type and no body echoes "GET
      // null ".
      byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      // Closing ends the exchange, so the client's read completes.
      ex.close();
    });
    server.createContext("/fail", ex -> {
      byte[] out = "{\"status\":{\"code\":500}}".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(500, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stop() {
    // stop(0) shuts the server down without waiting for open exchanges.
    server.stop(0);
  }

  @Test
  void getAndPostReturnTheReplyBody() throws Exception {
    CavTokenRequest req = new CavTokenRequest();
    req.setUrl(base + "/echo");
    assertEquals("GET null ", new ProcessRequest().processGetRequest(req, "bin"));

    req.setPayload("{\"tr\":\"1\"}");
    assertEquals("POST application/json {\"tr\":\"1\"}", new ProcessRequest().processPostRequest(req, "bin"));
  }

  @Test
  void errorStatusStillReturnsTheBody() throws Exception {
    CavTokenRequest req = new CavTokenRequest();
    req.setUrl(base + "/fail");
    req.setPayload("{}");
    assertEquals("{\"status\":{\"code\":500}}", new ProcessRequest().processPostRequest(req, "bin"));
  }
}
