/*
 * Reacts to a success reply from the daemon only when the body is exactly "hold release
 * succeeded", and chooses the event from the executor's state. If the daemon is marked
 * initialized, the init event is sent. Otherwise the reconnect event is sent if more reconnects
 * remain, and if neither holds nothing is sent.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

public class ReactionSuccess extends Reaction {
    private final static String TAG = "ReactionSuccess";

    // predefined string of "SUCCESS:"
    private static final String HOLD_RELEASE_SUCCEDED = "hold release succeeded";

    public ReactionSuccess(DemonMessageReactionExecutor demonMessageReactionExecutor, String body) {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react() {
        // The match is exact and case-sensitive; any other success text is ignored.
        if (HOLD_RELEASE_SUCCEDED.equals(mBody)) {
            if (mDemonMessageReactionExecutor.managementGetDemonInitialized()) {
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_INIT);
            } else if (mDemonMessageReactionExecutor.managementHasMoreReconnects()){
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_STATE_RECONNECT);
            }
        }
    }
}
