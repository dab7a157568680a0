package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The account has expired; url is where it can be renewed.
 */
public class AccountExpiredEvent {
    public final String url;

    public AccountExpiredEvent(String url) {
        this.url = url;
    }
}
