/*
 * Checked IOException subtype that only carries its given message.
 */
package com.rallerex.vyprvpn.repository.exceptions;

import java.io.IOException;

public final class PasswordArgumentException extends IOException {
    public PasswordArgumentException(String message) {
        super(message);
    }
}
