/*
 * Declares the callback that receives controller events, together with the VpnEvent values it can
 * carry, grouped into OK_ progress and state values and ERR_ failure values.
 */
package com.rallerex.vyprvpn.app.service.vpn.control;

public interface VpnControllerEventListener {
    public enum VpnEvent {
        OK_VPN_INIT,
        OK_OPENVPN_DEMON_START,
        OK_OPENVPN_DEMON_INIT,
        OK_OPENVPN_BYTECOUNT_UPDATE,
        OK_OPENVPN_STATE_RESOLVE,
        OK_OPENVPN_STATE_WAIT,
        OK_OPENVPN_STATE_AUTH,
        OK_OPENVPN_STATE_GET_CONFIG,
        OK_OPENVPN_STATE_ASSIGN_IP,
        OK_OPENVPN_STATE_EXITING,
        
        OK_STATE_CONNECTED,
        OK_STATE_RECONNECT,
        OK_STATE_DISCONNECTED,

        ERR_SSL,
        ERR_OPENVPN_ENV_INIT,
        ERR_OPENVPN_DEMON_START,
        ERR_OPENVPN_DEMON_COMMUNICATION,
        ERR_OPENVPN_AUTHENTICATION,
        ERR_CREATING_VIRTUAL_INTERFACE,
        ERR_TLS,
        ERR_DISCONNECTED,

        UNKNOWN
    };
    /**
     * The payload depends on the event; for OK_OPENVPN_BYTECOUNT_UPDATE the mock passes the up and
     * down totals as two Long values.
     */
    public void onVpnEvent(VpnEvent event, Object... payload);
}
