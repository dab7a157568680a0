/*
 * A WireGuardException subtype that carries only a message, so callers can catch it by type or
 * through its parent.
 */
package com.rallerex.vyprvpn.app.common.exception;

public final class WireGuardAuthException extends WireGuardException {
    public WireGuardAuthException(String str) {
        super(str);
    }
}
