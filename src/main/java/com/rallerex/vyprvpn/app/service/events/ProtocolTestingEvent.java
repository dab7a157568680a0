package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). Connecting keeps failing; the screens offer to test the protocols.
 */
public class ProtocolTestingEvent {
}
