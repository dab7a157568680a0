package com.rallerex.vyprvpn.repository.exceptions;

/**
 * Exception thrown when a subscription already exists.
 * */

public final class SubscriptionAlreadyExistException extends IllegalArgumentException {
    /**
     * Unchecked, so any handler catching IllegalArgumentException also catches this.
     */
    public SubscriptionAlreadyExistException(String message) {
        super(message);
    }
}
