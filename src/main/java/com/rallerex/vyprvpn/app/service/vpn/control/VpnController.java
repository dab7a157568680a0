/*
 * Defines a VPN controller: commands to connect over PPTP, L2TP or OpenVPN, to disconnect and to
 * prepare the environment, plus a listener registry and a dispatch method through which connection
 * progress is published as VpnEvent values.
 */
package com.rallerex.vyprvpn.app.service.vpn.control;

import android.app.PendingIntent;

import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener.VpnEvent;

public interface VpnController {
    public boolean isVpnConnected();

    public void refreshConnectedState();

    public void disconnectFromVpn();

    public void initializeEnvironment();

    public void connectToPptpVpn(String host, String user, String password, boolean encription);

    public void connectToL2tpVpn(String host, String user, String password, boolean secretEnabled, String l2tpPreSharedKey);

    public void connectToOpenVpn(String connectionName, String hostIp, int port, String hostName, String user,
    		String password, int keysize, boolean isChameleon, PendingIntent configIntent);

    /**
     * In both implementations shown, a null event registers the listener for every event, and the
     * one-argument overload does exactly that.
     */
    public void addVpnControllerEventListener(VpnEvent event, VpnControllerEventListener l);

    public void addVpnControllerEventListener(VpnControllerEventListener l);

    public void removeVpnControllerEventListener(VpnControllerEventListener l);

    public void dispatchVpnControllerEvent(VpnEvent event, Object... payload);
}
