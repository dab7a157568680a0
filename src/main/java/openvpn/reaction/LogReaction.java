package openvpn.reaction;

import com.rallerex.vyprvpn.app.common.logging.Logger;
import vpn.management.OpenVpnManager;

public final class LogReaction extends ManagementReaction {
    public LogReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        // Passes the daemon line to the logger with no arguments.
        Logger.logger.log(this.message, new Object[0]);
    }
}
