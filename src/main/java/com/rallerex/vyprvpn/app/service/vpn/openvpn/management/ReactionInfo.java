/*
 * Handles INFO messages by doing nothing; the only effect is the log line written by the Reaction
 * constructor.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

public class ReactionInfo extends Reaction
{
    @SuppressWarnings("unused")
    private static final String TAG = ReactionInfo.class.getSimpleName();
    public ReactionInfo(DemonMessageReactionExecutor demonMessageReactionExecutor, final String body)
    {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react()
    {

    }
}
