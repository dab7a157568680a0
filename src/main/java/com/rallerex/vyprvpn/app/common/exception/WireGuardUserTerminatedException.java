/*
 * A WireGuardException subtype that carries only a message, so callers can catch it by type or
 * through its parent.
 */
package com.rallerex.vyprvpn.app.common.exception;

public final class WireGuardUserTerminatedException extends WireGuardException {
    public WireGuardUserTerminatedException(String str) {
        super(str);
    }
}
