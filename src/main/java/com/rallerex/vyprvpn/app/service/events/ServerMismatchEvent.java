package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The connected server is not the chosen one.
 */
public class ServerMismatchEvent {
}
