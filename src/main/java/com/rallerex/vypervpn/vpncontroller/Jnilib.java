/*
 * Loads the native jnilib library when the class initializes and exposes its two static native
 * routines.
 */
package com.rallerex.vypervpn.vpncontroller;

import java.nio.ByteBuffer;

public class Jnilib {
    static {
        System.loadLibrary("jnilib");
    }

    public static native boolean isPacketIncomingDNS(ByteBuffer buffer);

    public static native int[] createSocketPair();
}
