package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). A message shown as a toast.
 */
public class UserAcknowledgeToastEvent {
    public final String message;

    public UserAcknowledgeToastEvent(String message) {
        this.message = message;
    }
}
