package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). A message about the free account usage.
 */
public class UbaStatusEvent {
    public final String message;

    public UbaStatusEvent(String message) {
        this.message = message;
    }
}
