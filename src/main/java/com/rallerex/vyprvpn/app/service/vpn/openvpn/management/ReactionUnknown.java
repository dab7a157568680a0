/*
 * Gives a daemon message a reaction whose react() does nothing, so no event is sent for it.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

public class ReactionUnknown extends Reaction {
    private final static String TAG = "ReactionUnknown";

    public ReactionUnknown(DemonMessageReactionExecutor demonMessageReactionExecutor, String body) {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react() {
    }
}
