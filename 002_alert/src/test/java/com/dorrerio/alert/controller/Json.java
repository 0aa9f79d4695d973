package com.dorrerio.alert.controller;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** POSTs a JSON body written with single quotes (turned into double quotes) and reads the reply. */
final class Json {
  private Json() {
  }

  static JsonNode post(TestRestTemplate rest, String path, String json) {
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    return rest.postForObject(path, new HttpEntity<>(json.replace('\'', '"'), headers), JsonNode.class);
  }
}
