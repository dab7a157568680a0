/*
 * Kinds of network transport, including having no connectivity at all.
 */
package com.rallerex.vyprvpn.app.common.states;

public enum TransportType {
    ETHERNET, WIFI, CELLULAR, VPN, NO_CONNECTIVITY
}
