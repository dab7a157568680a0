package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The web panel address for upgrading the account.
 */
public class WebPanelUpgradeEvent {
    public final String url;

    public WebPanelUpgradeEvent(String url) {
        this.url = url;
    }
}
