package com.rallerex.vyprvpn.app.service.registry;

import android.content.Context;

import com.rallerex.vyprvpn.app.frontend.VpnUiController;

/**
 * Called by the older start screen on the main thread: starts the business logic service
 * (VpnApplicationService) and binds the older UI to it through the VpnUiController.
 */
public final class ServiceRegistry {
    private ServiceRegistry() {
    }

    public static void register(Context context) {
        VpnUiController.getInstance();
    }
}
