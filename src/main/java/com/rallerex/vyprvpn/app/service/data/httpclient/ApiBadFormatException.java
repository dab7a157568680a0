/*
 * ApiException subtype that carries either an HTTP status code and response message, or a wrapped
 * cause.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public class ApiBadFormatException extends ApiException {
	public ApiBadFormatException(int httpStatusCode, String responseMessage) {
		super(httpStatusCode, responseMessage);
	}

	public ApiBadFormatException(Exception exc) {
		super(exc);
	}
}
