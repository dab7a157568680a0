package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The service started or finished a long operation.
 */
public class BusyUpdateEvent {
}
