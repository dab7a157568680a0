/*
 * Handles the management interface's hold message. Only the exact text Waiting for hold release
 * triggers commands, and anything else is ignored. A failed write is logged and reported to
 * listeners as a daemon communication error with a debug message.
 */
package openvpn.reaction;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.IOException;

import vpn.management.OpenVpnManager;

/**
 * Releases the process from its management hold. On the first start it also turns on byte counts
 * every second and state notifications.
 */
public final class HoldReaction extends ManagementReaction {
    public HoldReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        if (!"Waiting for hold release".equals(this.message)) {
            return;
        }
        try {
            this.manager.sendCommand("hold release\n");
            // The release goes first, and if any write throws, the later commands are skipped and
            // the catch reports it. Once connected is true, a later hold sends only the release.
            if (!this.manager.connected) {
                this.manager.sendCommand("bytecount 1\n");
                this.manager.sendCommand("state on\n");
            }
        } catch (IOException e) {
            Logger.logException(e);
            String str = e.getMessage();
            this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, new Object[]{"IOException from reactHold"},
                    new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Failed to release hold", "ReactionHold", e.toString(), str == null ? "" : str));
        }
    }
}
