package com.dorrerio.token.interfaces;

import com.dorrerio.token.dto.CavTokenRequest;

/**
 * Sends requests to the DashboardServer. binPath is the caller's bin directory under the work
 * path. Each method returns the reply body.
 */
public interface DorrerioTokenInterface {

  Object processGetRequest(CavTokenRequest request, String binPath) throws Exception;

  Object processPostRequest(CavTokenRequest request, String binPath) throws Exception;
}
