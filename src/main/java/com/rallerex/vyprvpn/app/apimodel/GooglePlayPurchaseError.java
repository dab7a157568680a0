/*
 * Holds an error returned for a Google Play purchase: message, realm and numeric code, filled by
 * Gson and Serializable so it can be passed along in serialized form.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GooglePlayPurchaseError implements Serializable {
    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("realm")
    public String realm;

    @Expose
    @SerializedName("code")
    public int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRealm() {
        return realm;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    /**
     * Builds a one-line description; code 5, message x and realm y give Google Play Purchase
     * Error: [error code - 5] [message - x] [realm - y], and null fields print as null.
     */
    @Override
    public String toString() {
        return "Google Play Purchase Error: [error code - " + errorCode + "] [message - " + message + "] [realm - " + realm +
                "]";
    }
}
