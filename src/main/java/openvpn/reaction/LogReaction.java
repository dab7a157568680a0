/*
 * Writes each daemon log line to the app logger. When the line reports that the MTU test finished,
 * it also raises an MTU-test-complete event carrying the line's text.
 */
package openvpn.reaction;

import com.rallerex.vyprvpn.app.common.logging.Logger;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import vpn.management.OpenVpnManager;

public final class LogReaction extends ManagementReaction {
    public LogReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        Logger.logger.log(this.message, new Object[0]);
        // "<time>,<flags>,<text>": OpenVPN's --mtu-test reports its result in such a line.
        String[] parts = this.message.split(",", 3);
        if (parts.length == 3 && parts[2].startsWith("NOTE: Empirical MTU test completed")) {
            this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.MTU_TEST_COMPLETE, new Object[]{parts[2]},
                    new DebugMessage(DebugMessage.Message.SUCCESS, "MTU test completed", "ReactionLog", "", ""));
        }
    }
}
