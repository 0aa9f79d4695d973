/*
 * Carries the result of an extension call: a response code, an optional error message and an
 * untyped payload, each read and written through plain accessors.
 */
package com.dorrerio.alert.extension.dto;

public class CavExtensionResponse {

  /**
   * A response nobody fills in reports 400 with a null message and payload.
   */
  private int responseCode = 400;
  private StringBuffer errorMessage = null;
  private Object response = null;

  public int getResponseCode() {
    return responseCode;
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  /**
   * Returns the stored buffer itself, so text a caller appends shows up in this response.
   */
  public StringBuffer getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(StringBuffer errorMessage) {
    this.errorMessage = errorMessage;
  }

  public Object getResponse() {
    return response;
  }

  public void setResponse(Object response) {
    this.response = response;
  }

  @Override
  public String toString() {
    return "CavExtensionResponse [responseCode=" + responseCode + ", errorMessage=" + errorMessage + ", response="
        + response + "]";
  }
}
