/*
 * Simulates an OpenVPN connection without opening any tunnel. Connecting sets a started flag and
 * wakes a background thread. While the flag is set, that thread reports rising byte counts to
 * listeners every two seconds. Disconnecting clears the flag and zeroes the counters. The thread
 * reads the flag and counters under the instance's monitor, and connect and disconnect use the
 * same monitor to wake it or reset them. Listeners are kept in a map keyed by event, where the
 * null key holds listeners that receive every event.
 */
package com.rallerex.vyprvpn.app.service.vpn.control;

import android.app.PendingIntent;
import android.content.Context;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener.VpnEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vpn2xControllerMock implements VpnController {
    /**
     * Maps each event to its listeners; the null key holds listeners registered for all events.
     */
    private Map<VpnEvent, List<VpnControllerEventListener>> mListeners;
    private boolean started = false;
    private Long up = 0L, down = 0L;

    public Vpn2xControllerMock(Context context) {
        mListeners = new HashMap<VpnEvent, List<VpnControllerEventListener>>();
        // The worker thread is started from the constructor and loops with no stop condition, so
        // each instance keeps one thread running.
        Thread mockVpnActivityThread = new Thread() {
            @Override
            public void run() {
                while(true) {
                    synchronized (Vpn2xControllerMock.this) {
                        // While not started, the thread parks in wait(), which releases the
                        // monitor until connectToOpenVpn calls notifyAll.
                        if(!started) {
                            try {
                                Vpn2xControllerMock.this.wait();
                            } catch (InterruptedException e) {
                                Logger.printStackTrace(e);
                            }
                        } else {
                            // Simulated byte count update
                            dispatchVpnControllerEvent(VpnEvent.OK_OPENVPN_BYTECOUNT_UPDATE, up, down);
                            // Each tick reports the current totals before adding 100, so listeners
                            // see 0/0, then 100/100, then 200/200, two seconds apart.
                            up += 100; down += 100;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                Logger.printStackTrace(e);
                            }
                        }
                    }

                }
            }
        };
        mockVpnActivityThread.start();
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
        synchronized (this) {
            // Clearing the flag sends the worker back to waiting on its next pass, and zeroing the
            // counters makes the next connection's reports start from 0/0 again.
            started = false;
            up = 0L;
            down = 0L;
        }
        dispatchVpnControllerEvent(VpnEvent.OK_STATE_DISCONNECTED);
    }

    public void initializeEnvironment() {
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
        // All connection arguments are ignored; the flag is set before notifyAll so the woken
        // thread sees it true and starts reporting instead of waiting again.
        started = true;
        synchronized (this) {
            notifyAll();
        }
        dispatchVpnControllerEvent(VpnEvent.OK_STATE_CONNECTED);
    }

    public void addVpnControllerEventListener(VpnControllerEventListener l) {
        addVpnControllerEventListener(null, l);
    }

    public void addVpnControllerEventListener(VpnEvent event, VpnControllerEventListener l) {
        // HashMap accepts a null key, so a null event registers a listener for every event; adding
        // the same listener twice makes it notified twice.
        List<VpnControllerEventListener> listenerList = mListeners.get(event);
        if (listenerList == null) {
            listenerList = new ArrayList<VpnControllerEventListener>();
            mListeners.put(event, listenerList);
        }
        listenerList.add(l);
    }

    public void removeVpnControllerEventListener(VpnControllerEventListener l) {
    }

    public void dispatchVpnControllerEvent(VpnEvent event, Object... payload) {
        // Global listeners run first, then those registered for this event, so a listener
        // registered both ways gets the event twice; a null event reaches only the global
        // listeners.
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
