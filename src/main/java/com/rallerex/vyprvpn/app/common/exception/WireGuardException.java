/*
 * Unchecked base for the WireGuard exceptions; because it extends IllegalStateException, handlers
 * for that type also catch it.
 */
package com.rallerex.vyprvpn.app.common.exception;

public class WireGuardException extends IllegalStateException {
    public WireGuardException(String str) {
        super(str);
    }
}
