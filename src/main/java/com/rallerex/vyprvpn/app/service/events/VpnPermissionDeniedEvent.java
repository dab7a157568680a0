package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The user denied the VPN permission.
 */
public class VpnPermissionDeniedEvent {
}
