package openvpn.reaction;

import android.os.ParcelFileDescriptor;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.FileDescriptor;

import vpn.management.OpenVpnManager;

/**
 * Answers ">NEED-OK:Need '<what>' <text>:<params>": does the protect, interface, route, DNS or
 * tun step, then confirms with "needok '<what>' ok".
 */
public final class NeedOkReaction extends ManagementReaction {
    /** The oldest descriptor that came with a message, or null. Only PROTECTFD uses it. */
    public final FileDescriptor fileDescriptor;

    public NeedOkReaction(OpenVpnManager manager, String message, FileDescriptor fileDescriptor) {
        super(manager, message);
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public void react() {
        if (!this.message.startsWith("Need")) {
            return;
        }
        String[] parts = this.message.substring(4).trim().split("'");
        if (parts.length <= 2) {
            return;
        }
        String what = parts[1].trim();
        String body = parts[2].trim();
        try {
            switch (what) {
                case "PROTECTFD":
                    this.manager.protect(this.fileDescriptor);
                    break;
                case "IFCONFIG": {
                    String[] params = parameters(body);
                    this.manager.localIp = params[0];
                    this.manager.netmask = params[1];
                    this.manager.mtu = Integer.parseInt(params[2]);
                    break;
                }
                case "IFCONFIG6": {
                    // Split on '/' because the colons belong to the IPv6 address.
                    String[] params = body.substring(body.indexOf(':') + 1).trim().split(" ")[0].split("/");
                    this.manager.remoteIp = params[0];
                    this.manager.dnsServer = params[1];
                    break;
                }
                case "ROUTE": {
                    String[] params = parameters(body);
                    // The loopback route is skipped but still confirmed.
                    if (!"127.0.0.1".equals(params[0])) {
                        this.manager.routes.add(new String[]{params[0], params[1]});
                    }
                    break;
                }
                case "ROUTE6": {
                    // Split on '/' because the colons belong to the IPv6 address.
                    String[] params = body.substring(body.indexOf(':') + 1).trim().split("/");
                    this.manager.dnsServers.add(new String[]{params[0], params[1].split(" ")[0]});
                    break;
                }
                case "DNSSERVER":
                    this.manager.searchDomains.add(parameters(body)[0]);
                    break;
                case "DNSDOMAIN":
                    this.manager.excludedRoutes.add(parameters(body)[0]);
                    break;
                case "OPENTUN":
                    if ("tun".equals(parameters(body)[0])) {
                        ParcelFileDescriptor tun = this.manager.openTunnel();
                        if (tun != null) {
                            // The descriptor goes out with the needok line.
                            this.manager.sendFileDescriptor(tun.getFileDescriptor());
                        } else {
                            this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE,
                                    new Object[]{"unable to create virtual network interface with parameters", this.message},
                                    new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Tun not created", "ReactionNeedOk", "", ""));
                        }
                    }
                    break;
                case "PERSIST_TUN_ACTION":
                    // A new tun is opened each time, after the old one is closed.
                    this.manager.sendCommand("needok 'PERSIST_TUN_ACTION' OPEN_AFTER_CLOSE\n");
                    return;
                default:
                    // No answer to an unknown request.
                    return;
            }
            this.manager.sendCommand("needok '" + what + "' ok\n");
        } catch (Exception e) {
            Logger.logException(e);
            String str = e.getMessage();
            this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                    new Object[]{"caught exception while reacting to daemon message", this.message},
                    new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Failed to react need-ok", "ReactionNeedOk", e.toString(), str == null ? "" : str));
        }
    }

    /** The text after the first colon, split on spaces: "...:10.8.0.2 255.255.255.0 1500". */
    private static String[] parameters(String body) {
        return body.split(":")[1].trim().split(" ");
    }
}
