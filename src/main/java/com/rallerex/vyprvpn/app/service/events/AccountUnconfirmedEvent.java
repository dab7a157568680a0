package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The account is not confirmed yet, with why.
 */
public class AccountUnconfirmedEvent {
    public final boolean fraudLocked;
    public final boolean partial;

    public AccountUnconfirmedEvent(boolean fraudLocked, boolean partial) {
        this.fraudLocked = fraudLocked;
        this.partial = partial;
    }
}
