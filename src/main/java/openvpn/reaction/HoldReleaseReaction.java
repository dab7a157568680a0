/*
 * Turns the daemon's confirmation that its hold was released into an init event when the manager
 * is not yet connected. When it is connected and at least one retry has happened, it sends a
 * reconnect event instead. Other messages are ignored.
 */
package openvpn.reaction;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import vpn.management.OpenVpnManager;

public final class HoldReleaseReaction extends ManagementReaction {
    public HoldReleaseReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        if ("hold release succeeded".equals(this.message)) {
            if (!this.manager.connected) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_INIT, null, null);
            } else if (this.manager.retryCount > 0) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_STATE_RECONNECT, null, null);
            }

        }
    }
}
