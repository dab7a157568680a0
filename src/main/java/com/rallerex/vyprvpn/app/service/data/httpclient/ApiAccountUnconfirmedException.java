/*
 * ApiException subtype built either with code 0 and a fixed unconfirmed-account message, or by
 * wrapping a cause.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public class ApiAccountUnconfirmedException extends ApiException {
    public ApiAccountUnconfirmedException() {
        super(0, "Account unconfirmed");
    }

    public ApiAccountUnconfirmedException(Exception exc) {
        super(exc);
    }
}
