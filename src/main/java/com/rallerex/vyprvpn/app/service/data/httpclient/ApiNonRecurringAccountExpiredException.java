/*
 * ApiException subtype built either with code 0 and a fixed account-expired message, or by
 * wrapping a cause.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public class ApiNonRecurringAccountExpiredException extends ApiException {
	private static final String ERROR_MESSAGE = "Account expied";
	public ApiNonRecurringAccountExpiredException() {
		super(0, ERROR_MESSAGE);
	}

	public ApiNonRecurringAccountExpiredException(Exception exc) {
		super(exc);
	}
}
