/*
 * Parses one byte count line from the OpenVPN management interface and forwards the two totals to
 * the manager's listeners. When a number does not parse, it sends an error event instead.
 */
package openvpn.reaction;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.app.common.logging.Logger;

import vpn.management.OpenVpnManager;

/**
 * "in,out": bytes received and sent so far, passed on as OK_BYTECOUNT_UPDATE (in first).
 */
public final class ByteCountReaction extends ManagementReaction {
    public ByteCountReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        String[] parts = this.message.split(",");
        // Fewer than two fields are ignored silently. Fields are trimmed and any after the second
        // are ignored, so "10, 20,30" sends 10 and 20.
        if (parts.length > 1) {
            try {
                long inBytes = Long.parseLong(parts[0].trim());
                long outBytes = Long.parseLong(parts[1].trim());
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_BYTECOUNT_UPDATE, new Object[]{inBytes, outBytes}, null);
            } catch (NumberFormatException e) {
                Logger.logException(e);
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        new Object[]{"NumberFormatException during daemon message parse", this.message}, null);
            }
        }
    }
}
