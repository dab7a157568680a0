package com.rallerex.vyprvpn.app.common.states;

/**
 * Overall connection states, plus kill-switch, content-blocker, and in-progress connection steps.
 */
public enum ConnectionState
{
    DISCONNECTED, 
    MANUAL_CONNECTING,
    RECONNECT_CONNECTING,
    TRIGGER_CONNECTING,
    CONNECTED,
    TRIGGER_CONNECTED,
    DISCONNECTING,
    PERMISSION_PENDING,
    // KS & CB states
    PERMISSION_PENDING_KS,
    KS_ACTIVE,
    PERMISSION_PENDING_CB,
    CB_ACTIVE,

    // Process States
    CONNECTING, RESOLVING, AUTHENTICATING, CONFIGURING, ASSIGNING_IP
}
