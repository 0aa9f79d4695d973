/*
 * Checked exception that pairs an HTTP status and a numeric code with a message and a detailed
 * message.
 */
package com.dorrerio.alert.exception;

public class TCPClientException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private final int httpCode;
	private final int code;
	private final String message;
	private final String detailedMessage;
	
	public TCPClientException(int httpCode, int code, String message, String detailedMessage, Throwable ex) {
		// Only the cause reaches super here, so Throwable's own message would come from the cause;
		// the getMessage override below still returns the message passed in.
		super(ex);
		this.httpCode = httpCode;
		this.code = code;
		this.message = message;
		this.detailedMessage = detailedMessage;

	}
	
	public TCPClientException(int httpCode, int code, String message, String detailedMessage) {
		super(message);
		this.httpCode = httpCode;
		this.code = code;
		this.message = message;
		this.detailedMessage = detailedMessage;
	}
	
	public int getHttpCode() {
		return this.httpCode;
	}
	
	public int getCode() {
		return this.code;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
	
	public String getDetailedMessage() {
		return this.detailedMessage;
	}
}
