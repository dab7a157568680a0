package com.rallerex.vyprvpn;

import java.nio.ByteBuffer;

/*
    Native helpers loaded from the jnilib library.
 */
public class Jnilib {
    /**
     * Returns two descriptors; openTunnel reads indices 0 and 1 and treats null as failure.
     */
    public static native int[] createSocketPair();
    public static native boolean isPacketIncomingDNS(ByteBuffer packet);

    static {
        // Runs on first use of the class, before either native method can be called.
        System.loadLibrary("jnilib");
    }
}
