/*
 * An ApiIOException subtype, built from an error code and text or from a wrapped cause.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public class ApiDNSException extends ApiIOException {
    public ApiDNSException(int errorCode, String errorString) {
        super(errorCode, errorString);
    }

    public ApiDNSException(Exception cause) {
        super(cause);
    }
}
