/*
 * An ApiException subtype and the parent of ApiDNSException, built from a code and text or from a
 * cause.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public class ApiIOException extends ApiException {
    public ApiIOException(int errorCode, String errorString) {
        super(errorCode, errorString);
    }

    public ApiIOException(Exception cause) {
        super(cause);
    }
}
