/*
 * IOException subtype that only carries the message it is given.
 */
package com.rallerex.vyprvpn.repository.exceptions;

import java.io.IOException;

public final class LoginArgumentException extends IOException {
    public LoginArgumentException(String message) {
        super(message);
    }
}
