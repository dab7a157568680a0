package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). A usage-based (free) account was confirmed.
 */
public class UbaAccountConfirmedEvent {
}
