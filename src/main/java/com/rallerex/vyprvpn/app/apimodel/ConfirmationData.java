package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing a confirmation received from the user's inbox.
 */
public class ConfirmationData {
    /**
     * Holds the hash the user got by e-mail; it is sent as the body of accountConfirmation.
     */
    public ConfirmationData(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    @SerializedName("confirmation_hash")
    @Expose
    public String confirmationCode;
}
