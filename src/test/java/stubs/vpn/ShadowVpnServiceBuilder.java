/*
 * Stand-in for the tun device: Robolectric's VpnService.Builder has no system VPN service behind
 * it, so establish() hands out a descriptor of a fresh file that stands for the tun interface,
 * or null when VpnService.prepare still asks for consent (as Android does). The addresses, routes
 * and DNS servers given as strings and the apps left outside are recorded here (the real Builder
 * parses addresses with an Android-only InetAddress method that the JVM lacks, and asks the
 * system's package manager about apps).
 */
package stubs.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static int established;
    /** "address/prefix" of the last established interface, in the order given. */
    public static final List<String> addresses = new ArrayList<>();
    public static final List<String> routes = new ArrayList<>();
    public static final List<String> dnsServers = new ArrayList<>();
    public static final List<String> disallowedApplications = new ArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    private final List<String> pendingAddresses = new ArrayList<>();
    private final List<String> pendingRoutes = new ArrayList<>();
    private final List<String> pendingDnsServers = new ArrayList<>();
    private final List<String> pendingDisallowed = new ArrayList<>();

    @Resetter
    public static void reset() {
        established = 0;
        addresses.clear();
        routes.clear();
        dnsServers.clear();
        disallowedApplications.clear();
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        pendingAddresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        pendingRoutes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    /** The real one asks the system's package manager, which Robolectric does not have. */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        pendingDisallowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        pendingDnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        try {
            File tun = File.createTempFile("tun", null);
            established++;
            addresses.clear();
            addresses.addAll(pendingAddresses);
            routes.clear();
            routes.addAll(pendingRoutes);
            dnsServers.clear();
            dnsServers.addAll(pendingDnsServers);
            disallowedApplications.clear();
            disallowedApplications.addAll(pendingDisallowed);
            // Closed through the JDK: Robolectric's own ParcelFileDescriptor.close needs
            // --add-opens java.base/java.io, which the test JVM does not get.
            RandomAccessFile file = new RandomAccessFile(tun, "rw");
            return new ParcelFileDescriptor(file.getFD()) {
                @Override
                public void close() throws IOException {
                    file.close();
                }
            };
        } catch (IOException e) {
            return null;
        }
    }
}
