package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The connection state changed; the screens read it from the service state.
 */
public class ConnectionStateEvent {
}
