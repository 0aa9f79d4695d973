/*
 * Checked exception that carries an HTTP status, a numeric code, a message and a detailed message,
 * with an optional cause; all four values are fixed at construction.
 */
package com.dorrerio.alert.exception;

public class AlertException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int httpCode;
	private final int code;
	private final String message;
	private final String detailedMessage;

	public AlertException(int httpCode, int code, String message, String detailedMessage, Throwable e) {
		super(message, e);
		this.httpCode = httpCode;
		this.code = code;
		this.message = message;
		this.detailedMessage = detailedMessage;
	}

	public AlertException(int httpCode, int code, String message, String detailedMessage) {
		super(message);
		this.httpCode = httpCode;
		this.code = code;
		this.message = message;
		this.detailedMessage = detailedMessage;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns the stored message field rather than Throwable's own, so callers see exactly the
	 * text given to the constructor.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

}
