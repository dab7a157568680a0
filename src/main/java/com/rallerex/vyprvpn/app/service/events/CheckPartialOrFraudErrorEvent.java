package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The login answered with a partial or fraud-locked account.
 */
public class CheckPartialOrFraudErrorEvent {
}
