package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The answer to a fraud-lock review.
 */
public class FraudUnlockedEvent {
    public final boolean unlocked;

    public FraudUnlockedEvent(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
