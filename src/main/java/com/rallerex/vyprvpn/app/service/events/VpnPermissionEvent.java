package com.rallerex.vyprvpn.app.service.events;

import android.content.Intent;

/**
 * EventBus event of the older screens (written from their subscribers). The VPN permission must be asked with this intent; null when it is granted.
 */
public class VpnPermissionEvent {
    public final Intent intent;

    public VpnPermissionEvent(Intent intent) {
        this.intent = intent;
    }
}
