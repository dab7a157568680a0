package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The settings API call failed.
 */
public class SettingsApiErrorEvent {
}
