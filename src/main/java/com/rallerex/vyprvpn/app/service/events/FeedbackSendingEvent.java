package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). A feedback or support message was sent, or failed.
 */
public class FeedbackSendingEvent {
    public final boolean success;

    public FeedbackSendingEvent(boolean success) {
        this.success = success;
    }
}
