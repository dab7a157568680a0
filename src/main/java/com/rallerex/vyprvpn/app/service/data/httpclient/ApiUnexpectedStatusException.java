/*
 * An ApiException subtype beside ApiIOException, built from an error code and text or from a
 * wrapped cause.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public class ApiUnexpectedStatusException extends ApiException {
    public ApiUnexpectedStatusException(int errorCode, String errorString) {
        super(errorCode, errorString);
    }

    public ApiUnexpectedStatusException(Exception cause) {
        super(cause);
    }
}
