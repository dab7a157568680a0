package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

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

    @c("confirmation_hash")
    @a
    public String confirmationCode;
}
