package openvpn;

import android.app.PendingIntent;

import java.util.List;

import kotlin.Pair;

/**
 * One OpenVPN connection's settings, filled by BusinessLogicVpn.connectToOpenVpn through a
 * {@link Builder} and read by OpenVpnController, OpenVpnManager, its reactions and
 * VpnServiceOperator.
 */
public final class OpenVpnConfig {
    public String host;
    public int port;
    public String hostname;
    public String username;
    public String password;
    /** 1 is Chameleon, which goes through the local relay. */
    public int protocol;
    public int serverType;
    public PendingIntent pendingIntent;
    public boolean testMode;
    public String deviceId;
    /** The user's two DNS servers, or null for the ones OpenVPN pushes. */
    public Pair<String, String> dnsServers;
    public String mtu;
    public boolean defaultMtu;
    /** Whether OpenVPN runs its empirical MTU test (the port page's MTU optimisation). */
    public boolean mtuTest;
    public List<String> excludedApps;
    public String fullUsername;
    /** Whether the tun is relayed through a socket pair and the DNS filter. */
    public boolean useSocketPair;

    public static final class Builder {
        public final OpenVpnConfig config = new OpenVpnConfig();
    }
}
