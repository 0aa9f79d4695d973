/*
 * Mutable result holder pairing a status code with an error text buffer and a response object of
 * any type.
 */
package com.dorrerio.alert.extension.config.dto;

public class ExtensionResponse {

	/**
	 * Starts at 400, so a response whose code is never set reads as that value.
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
		return "ExtensionResponse [responseCode=" + responseCode + ", errorMessage=" + errorMessage + ", response=" + response + "]";
	}
}
