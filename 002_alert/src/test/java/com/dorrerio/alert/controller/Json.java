package com.dorrerio.alert.controller;

import com.dorrerio.alert.AlertManagerTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.boot.test.web.client.TestRestTemplate;

/** POSTs a JSON body written with single quotes (turned into double quotes) and reads the reply. */
final class Json {
  private Json() {
  }

  static JsonNode post(TestRestTemplate rest, String path, String json) {
    return rest.postForObject(path, AlertManagerTestBase.jsonBody(json.replace('\'', '"')), JsonNode.class);
  }
}
