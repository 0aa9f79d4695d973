package com.dorrerio.token.dto;

/** A request to the DashboardServer: its URL and, for a POST, the JSON body. */
public class CavTokenRequest {

  private String url;
  private String payload;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }
}
