/*
 * Stand-in for the native library "jnilib" (com.rallerex.vyprvpn.Jnilib), which does not exist
 * here: the library is not loaded; createSocketPair gives no pair (the JDK cannot hand out raw
 * descriptors), so VpnServiceOperator hands OpenVPN the tun itself, as it does when the native
 * call fails; isPacketIncomingDNS tells an IPv4 UDP packet from port 53. Needs
 * instrumentedPackages "com.rallerex.vyprvpn.Jnilib".
 */
package stubs.vpn;

import com.rallerex.vyprvpn.Jnilib;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Jnilib.class)
public class ShadowJnilib {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int[] createSocketPair() {
        return null;
    }

    @Implementation
    protected static boolean isPacketIncomingDNS(ByteBuffer packet) {
        if (packet.limit() < 28 || (packet.get(0) >> 4) != 4 || packet.get(9) != 17) {
            return false;
        }
        int udp = (packet.get(0) & 0x0f) * 4;
        int sourcePort = ((packet.get(udp) & 0xff) << 8) | (packet.get(udp + 1) & 0xff);
        return sourcePort == 53;
    }
}
