/*
 * Holds the process-wide state of one user session in a lazily created singleton. Callers read and
 * write the public flags and counters directly, while the connection state, busy state and LAN
 * address go through accessors. No method validates or synchronizes these values.
 */
package com.rallerex.vyprvpn.app.service.businesslogic;

import com.rallerex.vyprvpn.app.common.AppConstants;

public class UserSession {

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile UserSession sInstance;
    public boolean connectOnLoginComplete = false;
    public boolean closeUIAfterConnect = false;
    public boolean showLoginAfterError = false;
    public long ubaDataUsageWhenConnected = 0;
    public boolean hasToShowUBADialog = false;
    public boolean isUBAAccountExpired = false;
    public boolean mainActivityResumed = false;
    public boolean appIsStarting = false;
    public Long latestConnectTimestamp = 0L;
    public Long currentSpeedDown = 0L;
    public Long currentSpeedUp = 0L;
    public Long currentTrafficDown = 0L;
    public Long currentTrafficUp = 0L;
    /**
     * Starts at DISCONNECTED until setConnectionState is called.
     */
    private AppConstants.VpnConnectionState mConnectionState = AppConstants.VpnConnectionState.DISCONNECTED;

    private String currentLanIp;
    private String mBusyState;

    private UserSession() {
    }

    /**
     * Only the first caller that finds no instance creates it, inside the class lock. Later calls
     * skip the lock and return the same object.
     */
    public static UserSession getInstance() {
        if (sInstance == null) {
            synchronized (UserSession.class) {
                if (sInstance == null) {
                    sInstance = new UserSession();
                }
            }
        }
        return sInstance;
    }

    public String getCurrentLanIp() {
        return currentLanIp;
    }

    public void setCurrentLanIp(String currentLanIp) {
        this.currentLanIp = currentLanIp;
    }

    public AppConstants.VpnConnectionState getConnectionState() {
        return mConnectionState;
    }

    public void setConnectionState(AppConstants.VpnConnectionState connectionState) {
        mConnectionState = connectionState;
    }

    /**
     * Unboxes the Long timestamp. The notification code uses it as the chronometer base for the
     * connected view.
     */
    public long getLastConnectionTime() {
        return latestConnectTimestamp;
    }

    public String getBusyState() {
        return mBusyState;
    }

    public void setBusyState(String busyState) {
        mBusyState = busyState;
    }

}
