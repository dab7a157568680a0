/*
 * The abstract checked base of the API exceptions. It holds an error code and error text. With the
 * cause constructor, the code stays 0 and the text stays null.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

public abstract class ApiException extends Exception {
    private int errorCode;
    private String errorString;

    public ApiException(int errorCode, String errorString) {
        super();
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public ApiException(Exception cause) {
        super(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
