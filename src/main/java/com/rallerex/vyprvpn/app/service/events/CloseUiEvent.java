package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The service asks the screens to close.
 */
public class CloseUiEvent {
}
