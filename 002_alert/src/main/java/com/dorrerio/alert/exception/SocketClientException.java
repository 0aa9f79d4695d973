/*
 * Unchecked exception holding the same HTTP status, numeric code, message and detailed message, so
 * it can be thrown without being declared; each value is final and set once by either constructor.
 */
package com.dorrerio.alert.exception;

public class SocketClientException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	private final int httpCode;
	private final int code;
	private final String message;
	private final String detailedMessage;
	
	public SocketClientException(int httpCode, int code, String message, String detailedMessage, Throwable ex) {
		super(message, ex);
		this.httpCode = httpCode;
		this.code = code;
		this.message = message;
		this.detailedMessage = detailedMessage;

	}
	
	public SocketClientException(int httpCode, int code, String message, String detailedMessage) {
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
	
	/**
	 * Overrides Throwable so the stored field is returned; both constructors also hand the same
	 * message to super, so the two agree.
	 */
	@Override
	public String getMessage() {
		return this.message;
	}
	
	public String getDetailedMessage() {
		return this.detailedMessage;
	}
}
