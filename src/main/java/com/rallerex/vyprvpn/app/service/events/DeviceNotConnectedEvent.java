package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The device has no network.
 */
public class DeviceNotConnectedEvent {
}
