/*
 * Contract for server-list rows, both titles and servers: each builds its own view, names a host
 * to speed-test or none, and can drop its ping.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

public interface ServerListBaseEntryItem {

    public View inflateView(LayoutInflater inflater, View convertView, ViewGroup parent);
    public String hostNameForSpeedTest();
    /**
     * Returned by rows that have no host to test, such as section titles.
     */
    public static final String NO_SPEED_TEST = "No Test";
    public ServerObject getServer();
    public void clearPingTime();
}
