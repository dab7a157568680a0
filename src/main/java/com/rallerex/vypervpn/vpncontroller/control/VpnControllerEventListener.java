package com.rallerex.vypervpn.vpncontroller.control;

import com.rallerex.vyprvpn.mixpanel.DebugMessage;

/**
 * Receives lifecycle and error events from the VPN controller, plus free-text messages through
 * onMessage.
 */
public interface VpnControllerEventListener {
	/**
	 * Here are defined the possible output events and messages from the VpnController
	 */

	public enum VpnEvent{
		/* 	OK_ events are the events of a normal
			 workflow, ERR_ events are the events
			  which interrupt the processes */

		/* Intermediate Output Events of VpnController */
		OK_VPN_INIT, OK_OPENVPN_DEMON_START, OK_OPENVPN_DEMON_INIT,
		OK_BYTECOUNT_UPDATE, OK_OPENVPN_STATE_RESOLVE, OK_OPENVPN_STATE_WAIT,
		OK_OPENVPN_STATE_AUTH, OK_OPENVPN_STATE_GET_CONFIG,
		OK_OPENVPN_STATE_ASSIGN_IP, OK_OPENVPN_STATE_EXITING,
		/* GLOBAL Connection State Events */
		OK_STATE_CONNECTED, OK_STATE_RECONNECT, OK_STATE_DISCONNECTED,

		/* Error Events of VpnController */
		ERR_SSL, ERR_OPENVPN_ENV_INIT, ERR_OPENVPN_DEMON_START,
		ERR_OPENVPN_DEMON_COMMUNICATION, ERR_OPENVPN_AUTHENTICATION,
		ERR_CREATING_VIRTUAL_INTERFACE, ERR_TLS, ERR_DISCONNECTED, ERR_DISCONNECT_FROM_SYSTEMSCREEN,

		UNKNOWN,
		/* Error Events of local Vpn Service */
		LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, LOCALVPN_DISCONNECT_FROM_SYSTEMSCREEN,
		LOCALVPN_REVOKE_FROM_SYSTEMSCREEN,

		/* Events from OpenVpn callback */
		VPN_REVOKE_FROM_SYSTEMSCREEN,
		VPN_CB_PIPE_ERROR,
		/* MTU Completion Event */
		MTU_TEST_COMPLETE,

		/* WireGuard events */
		OK_WIREGUARD_STATE_GET_CONFIG, ERR_WIREGUARD_AUTHENTICATION,
		ERR_SERVER_DOES_NOT_SUPPORT_PROTOCOL, ERR_DISCONNECT_WHILE_CONNECT,
		ERR_HANDSHAKE_TIMEOUT

	}

	/**
	 * payload and msgRes may be null: establishVpn passes null for both when it reports
	 * LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE.
	 */
	public void onVpnEvent(VpnEvent event, Object[] payload, DebugMessage msgRes);

	public void onMessage(String msg);

}
