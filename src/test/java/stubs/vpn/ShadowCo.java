/*
 * Stand-in for the Chameleon native library "co" (com.rallerex.co.Co), which does not exist here:
 * the library is not loaded, and packets pass through unchanged (obfuscatePacket and
 * deobfuscatePacket copy the packet to the output buffer and name no address, so UdpProxyRelay
 * keeps its own remote and client). Needs instrumentedPackages "com.rallerex.co.".
 */
package stubs.vpn;

import com.rallerex.co.Co;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Co.class)
public class ShadowCo {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int init(int key) {
        return 0;
    }

    @Implementation
    protected int release() {
        return 0;
    }

    @Implementation
    protected int obfuscatePacket(ByteBuffer packet, int length, ByteBuffer output, ByteBuffer address) {
        return copy(packet, length, output);
    }

    @Implementation
    protected int deobfuscatePacket(ByteBuffer packet, int length, ByteBuffer output, ByteBuffer address) {
        return copy(packet, length, output);
    }

    @Implementation
    protected static int maxSize() {
        return 65536;
    }

    private static int copy(ByteBuffer packet, int length, ByteBuffer output) {
        output.clear();
        for (int i = 0; i < length; i++) {
            output.put(packet.get(i));
        }
        output.flip();
        return length;
    }
}
