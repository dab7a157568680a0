package openvpn.reaction;

import vpn.management.OpenVpnManager;

/**
 * One message of the OpenVPN process (its body after the head), with the manager that answers it.
 */
public abstract class ManagementReaction {
    public final OpenVpnManager manager;
    public final String message;

    public ManagementReaction(OpenVpnManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    public abstract void react();
}
