package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The answer to an account confirmation code; confirmed and success are the same answer, read under both names.
 */
public class AccountConfirmationEvent {
    public final boolean success;
    public final boolean confirmed;

    public AccountConfirmationEvent(boolean success) {
        this.success = success;
        this.confirmed = success;
    }
}
