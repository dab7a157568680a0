package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). A server ping finished.
 */
public class ServerPingEvent {
    public final String serverId;
    public final double pingTime;

    public ServerPingEvent(String serverId, double pingTime) {
        this.serverId = serverId;
        this.pingTime = pingTime;
    }
}
