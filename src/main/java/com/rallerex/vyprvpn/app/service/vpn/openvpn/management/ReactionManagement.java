/*
 * Reacts to a MANAGEMENT message announcing the local socket the daemon listens on by handing that
 * path to the executor's managementSwitchThread. Other MANAGEMENT bodies are ignored. Failures are
 * reported as daemon communication error events that carry the raw body.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

import java.io.IOException;

public class ReactionManagement extends Reaction
{
    @SuppressWarnings("unused")
    private static final String TAG = ReactionManagement.class.getSimpleName();
    private static final String UNIX_DOMAIN_SOCKET_LISTENING_ON = "unix domain socket listening on";

    public ReactionManagement(DemonMessageReactionExecutor openVpnManager, final String body)
    {
        super(openVpnManager, body);
    }

    @Override
    public void react()
    {
        if (mBody.startsWith(UNIX_DOMAIN_SOCKET_LISTENING_ON)) {
            String[] unixDomainSocketListeningOnParts = mBody.split(UNIX_DOMAIN_SOCKET_LISTENING_ON, 2);
            // Since the prefix starts the body, the split yields an empty first element followed
            // by everything after the prefix, leading space included; "unix domain socket
            // listening on /s" gives " /s".
            if (unixDomainSocketListeningOnParts.length > 1) {
                try {
                    reactToUnixDomainSocketListeningOn(unixDomainSocketListeningOnParts[1]);
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                    mDemonMessageReactionExecutor.actionSendVpnEvent(
                            VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                            "IOException while switching management thread",
                            mBody);
                }
            } else {
                mDemonMessageReactionExecutor
                        .actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                                "expected additional argument while parsing daemon message",
                                mBody);
            }
        }
    }

    private void reactToUnixDomainSocketListeningOn(final String localSocketPath) throws IOException
    {
        // The path is passed untrimmed, and an IOException from the switch propagates to react(),
        // which reports it.
        mDemonMessageReactionExecutor.managementSwitchThread(localSocketPath);
    }

}
