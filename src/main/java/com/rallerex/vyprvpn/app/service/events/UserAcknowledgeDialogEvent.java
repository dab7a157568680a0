package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). A message the user must acknowledge in a dialog.
 */
public class UserAcknowledgeDialogEvent {
    public final String message;

    public UserAcknowledgeDialogEvent(String message) {
        this.message = message;
    }
}
