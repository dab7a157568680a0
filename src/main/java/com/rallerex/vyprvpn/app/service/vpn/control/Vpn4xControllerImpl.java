/*
 * Implements the controller by handing OpenVPN work to an OpenVpnManager. The manager receives
 * this controller at construction, which gives it a route to report events through
 * dispatchVpnControllerEvent. Events are delivered synchronously on the caller's thread to
 * listeners held in a map keyed by event, with the null key holding listeners for all events.
 */
package com.rallerex.vyprvpn.app.service.vpn.control;

import android.app.PendingIntent;
import android.content.Context;

import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener.VpnEvent;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.OpenVpnManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vpn4xControllerImpl implements VpnController {
    private Map<VpnEvent, List<VpnControllerEventListener>> mListeners;
    private OpenVpnManager mOpenVpnManager;

    public Vpn4xControllerImpl(Context context) {
        mListeners = new HashMap<VpnEvent, List<VpnControllerEventListener>>();
        mOpenVpnManager = new OpenVpnManager(context, this);
    }

    @Override
    public boolean isVpnConnected() {
        return false;
    }

    @Override
    public void refreshConnectedState() {
    }

    @Override
    public void disconnectFromVpn() {
        // Disconnection is left entirely to the manager; no event is dispatched here.
        mOpenVpnManager.disconnectFromOpenVpn();
    }


    public void initializeEnvironment() {
        // Any leftover virtual interface is closed before OK_VPN_INIT is dispatched, so listeners
        // hear the environment is ready only after that cleanup returns.
        mOpenVpnManager.closePreexistingVirtualInterface();
        dispatchVpnControllerEvent(VpnEvent.OK_VPN_INIT);
    }

    @Override
    public void connectToPptpVpn(String host, String user, String password,
            boolean encription) {
    }

    @Override
    public void connectToL2tpVpn(String host, String user, String password,
            boolean secretEnabled, String l2tpPreSharedKey) {
    }

    @Override
    public void connectToOpenVpn(String connectionName, String hostIp, int port, String hostName,
            String user, String password, int keysize, boolean isChameleon,
            PendingIntent configIntent) {
        // Non-chameleon connections get the ":a" user suffix
        String str = isChameleon ? "" : ":a";
        // For example, user "user123" with isChameleon false is sent as "user123:a", and with
        // isChameleon true it is sent unchanged; note the manager takes hostName before port,
        // unlike this method's parameter order.
        mOpenVpnManager.connectToOpenVpn(connectionName, hostIp, hostName, port, user + str, password, keysize, isChameleon, configIntent);
    }

    public void addVpnControllerEventListener(VpnControllerEventListener l) {
        addVpnControllerEventListener(null, l);
    }

    public void addVpnControllerEventListener(VpnEvent event, VpnControllerEventListener l) {
        // A null event key registers the listener for all events; duplicates are not checked, so a
        // listener added twice is called twice.
        List<VpnControllerEventListener> listenerList = mListeners.get(event);
        if (listenerList == null) {
            listenerList = new ArrayList<VpnControllerEventListener>();
            mListeners.put(event, listenerList);
        }
        listenerList.add(l);
    }

    public void removeVpnControllerEventListener(VpnControllerEventListener l) {
        // Removes one occurrence of the listener from every event's list, including the global
        // null-key list; lists left empty stay in the map.
        for (List<VpnControllerEventListener> listenerList : mListeners.values()) {
            listenerList.remove(l);
        }
    }

    public void dispatchVpnControllerEvent(VpnEvent event, Object... payload) {
        // Global listeners are called before event-specific ones, and a null event is delivered
        // only to the global list.
        List<VpnControllerEventListener> globalListenerList = mListeners.get(null);
        if (globalListenerList != null) {
            for (VpnControllerEventListener listener : globalListenerList) {
                listener.onVpnEvent(event, payload);
            }
        }
        if (event != null) {
            List<VpnControllerEventListener> concreteListenerList = mListeners.get(event);
            if (concreteListenerList != null) {
                for (VpnControllerEventListener listener : concreteListenerList) {
                    listener.onVpnEvent(event, payload);
                }
            }
        }
    }
}
