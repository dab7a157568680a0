/*
 * Extra detail qualifying a connection state, such as failure.
 */
package com.rallerex.vyprvpn.app.common.states;

public enum ConnectionSubState
{
	DISCONNECTED_FAILED, RECONNECT_CONNECTED, NONE
}
