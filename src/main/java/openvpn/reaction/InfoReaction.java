package openvpn.reaction;

import vpn.management.OpenVpnManager;

/**
 * INFO lines (and lines with no known head) only get logged, which the manager already did.
 */
public final class InfoReaction extends ManagementReaction {
    public InfoReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
    }
}
