package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The answer to a password reset request; success and successful are the same answer.
 */
public class PasswordResetEvent {
    public final boolean success;
    public final boolean successful;

    public PasswordResetEvent(boolean success) {
        this.success = success;
        this.successful = success;
    }
}
