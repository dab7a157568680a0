package com.rallerex.vyprvpn.app.service.events;

import android.content.Intent;

/**
 * EventBus event of the older screens (written from their subscribers). The VPN permission must be asked with this intent.
 */
public class RequestVpnPermissionEvent {
    public final Intent permissionIntent;

    public RequestVpnPermissionEvent(Intent permissionIntent) {
        this.permissionIntent = permissionIntent;
    }
}
