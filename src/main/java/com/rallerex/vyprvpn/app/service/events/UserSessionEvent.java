package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The user session changed (login, logout, refresh).
 */
public class UserSessionEvent {
}
