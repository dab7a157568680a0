package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). An account was created.
 */
public class CreateAccountSuccessEvent {
}
