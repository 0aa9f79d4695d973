package com.dorrerio.token.implementation;

import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.interfaces.DorrerioTokenInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes the GET or POST of a request over HTTP(S) with a JSON body and returns the reply body as
 * text, also for an error status, since the replies carry their own status. RestClient loads this
 * class by name. No sign-in token is added: binPath is not read.
 */
public class ProcessRequest implements DorrerioTokenInterface {

  private static final int TIMEOUT_MS = 300 * 1000;

  @Override
  public Object processGetRequest(CavTokenRequest request, String binPath) throws IOException {
    return send(request.getUrl(), "GET", null);
  }

  @Override
  public Object processPostRequest(CavTokenRequest request, String binPath) throws IOException {
    return send(request.getUrl(), "POST", request.getPayload());
  }

  private String send(String url, String method, String body) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    try {
      con.setRequestMethod(method);
      con.setConnectTimeout(TIMEOUT_MS);
      con.setReadTimeout(TIMEOUT_MS);
      con.setRequestProperty("Accept", "*/*");
      if (body != null) {
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = con.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
      if (in == null) {
        return "";
      }
      try (InputStream reply = in) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        reply.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
      }
    } finally {
      con.disconnect();
    }
  }
}
