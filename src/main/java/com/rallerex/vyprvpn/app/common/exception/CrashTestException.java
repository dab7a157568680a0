/*
 * An unchecked exception that adds no fields or constructors, so it can only be told apart by its
 * class.
 */
package com.rallerex.vyprvpn.app.common.exception;

public final class CrashTestException extends RuntimeException {
}
