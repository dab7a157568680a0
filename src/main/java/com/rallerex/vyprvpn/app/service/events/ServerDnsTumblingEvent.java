package com.rallerex.vyprvpn.app.service.events;

/**
 * EventBus event of the older screens (written from their subscribers). The server list changed after DNS tumbling.
 */
public class ServerDnsTumblingEvent {
}
