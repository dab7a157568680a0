/*
 * Parses a byte-count body of two comma-separated numbers and forwards them as a byte-count update
 * event.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

public class ReactionByteCount extends Reaction
{
    @SuppressWarnings("unused")
    private static final String TAG = ReactionByteCount.class.getSimpleName();

    public ReactionByteCount(DemonMessageReactionExecutor demonMessageReactionExecutor, final String body)
    {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react()
    {
        String[] byteCountParts = mBody.split(",");

        // manage bytecount here.
        if (byteCountParts.length > 1) {
            try {
                long inBytes = Long.parseLong(byteCountParts[0]);
                long outBytes = Long.parseLong(byteCountParts[1]);

                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_BYTECOUNT_UPDATE, inBytes, outBytes);

            } catch (NumberFormatException nfe) {

                // A non-numeric part reports a communication error with the raw body instead of an
                // update.
                Logger.printStackTrace(nfe);
                mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, "NumberFormatException during daemon message parse", mBody);
            }
        }
    }
}
