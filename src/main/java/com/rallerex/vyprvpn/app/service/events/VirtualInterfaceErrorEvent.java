package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The VPN interface could not be set up.
 */
public class VirtualInterfaceErrorEvent {
}
