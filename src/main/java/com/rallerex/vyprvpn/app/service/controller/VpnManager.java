package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The older settings screens' VPN manager (VpnApplication.vpnManager). */
public class VpnManager {
    /** Where the next connection is started from (the MTU test sets the in-app UI). */
    public static class ConnectionController {
        public VpnConstants.ConnectionSource connectionSource = VpnConstants.ConnectionSource.UI_IN_APP;

        public void setConnectionSource(VpnConstants.ConnectionSource source) {
            this.connectionSource = source;
        }
    }

    /** Hands the older settings' connection logging switch to the current program's setting. */
    public static class SessionStore {
        public void refresh() {
            VpnApplication app = VpnApplication.instance;
            boolean logging = app.appSettings.isConnectionLoggingEnabled();
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                        app.vyprPreferences.setDataStoreValue(
                                VyprPreferences.PreferenceKey.ConnectionLogging.INSTANCE, logging, continuation));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The busy text of the older business logic while it is busy; null otherwise. */
    public static class StatusHolder {
        public String status;
    }

    /** Reads the session's busy state into the status holder. */
    public static class StatusMonitor {
        private final StatusHolder holder;

        StatusMonitor(StatusHolder holder) {
            this.holder = holder;
        }

        public void refresh() {
            holder.status = com.rallerex.vyprvpn.app.service.businesslogic.UserSession.getInstance().getBusyState();
        }
    }

    public final NetworkState networkState;
    public final ServerManager serverManager = new ServerManager();
    public final StatusHolder statusHolder = new StatusHolder();
    public final StatusMonitor statusMonitor = new StatusMonitor(statusHolder);
    public final SessionStore sessionStore = new SessionStore();
    public final ConnectionController connectionController = new ConnectionController();

    public VpnManager(ConnectionStatus status) {
        this.networkState = new NetworkState(status);
    }
}
