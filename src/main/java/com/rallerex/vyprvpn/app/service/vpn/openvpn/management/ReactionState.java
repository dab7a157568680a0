/*
 * Turns one state notification body from the daemon into a VPN event sent through the reaction
 * executor. The body is split on commas and its second field picks the event. A RECONNECTING state
 * is further split by its third field into a TLS error or a general disconnect. A body with fewer
 * than two fields, or a state not listed here, produces no event.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

public class ReactionState extends Reaction {
    private final static String TAG = "ReactionState";

    // predefined string of ">STATE:" response from daemon
    private static final String STATE_RESOLVE = "RESOLVE";
    private static final String STATE_WAIT = "WAIT";
    private static final String STATE_AUTH = "AUTH";
    private static final String STATE_GET_CONFIG = "GET_CONFIG";
    private static final String STATE_ASSIGN_IP = "ASSIGN_IP";
    private static final String STATE_CONNECTED = "CONNECTED";
    private static final String STATE_RECONNECTING = "RECONNECTING";
    private static final String STATE_EXITING = "EXITING";
    
    /**
     * Compared against the third comma field of a RECONNECTING body, the reason that follows the
     * state name.
     */
    private static final String RECONNECT_REASON_TLS_ERROR = "tls-error";

    public ReactionState(DemonMessageReactionExecutor demonMessageReactionExecutor, String body) {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react() {
        // For a body such as "1234,RECONNECTING,tls-error" the parts are "1234", "RECONNECTING"
        // and "tls-error", so the state is read from index 1 and the reason from index 2.
        String[] bodyParts = mBody.split(",");
        // A body without a comma yields a single part and is ignored.
        if (bodyParts.length > 1) {
            String state = bodyParts[1];
            if (STATE_RESOLVE.equals(state)) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_RESOLVE);
            } else if (STATE_WAIT.equals(state)) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_WAIT);
            } else if (STATE_AUTH.equals(state)) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_AUTH);
            } else if (STATE_GET_CONFIG.equals(state)) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_GET_CONFIG);
            } else if (STATE_ASSIGN_IP.equals(state)) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_ASSIGN_IP);
            } else if (STATE_CONNECTED.equals(state)) {
                // CONNECTED has its own executor action rather than a generic event.
                mDemonMessageReactionExecutor.actionSendVpnConnected();
            } else if (STATE_RECONNECTING.equals(state)) {
                // The length check keeps index 2 in range; a RECONNECTING body with no reason
                // falls to the branch below.
                if (bodyParts.length > 2 && RECONNECT_REASON_TLS_ERROR.equals(bodyParts[2]))  {
                    mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_TLS, mBody);
                } else {
                    // Any reason other than tls-error, or none at all, is reported as a disconnect
                    // with fixed text plus the raw body.
                    mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_DISCONNECTED, "Non-specific STATE_RECONNECTING error", mBody);
                }
            } else if (STATE_EXITING.equals(state)) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_EXITING);
            }
        }
    }
}
