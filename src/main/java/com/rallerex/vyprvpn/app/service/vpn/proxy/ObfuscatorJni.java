/*
 * Java bindings to a native library's packet routines; every method is native, and the library
 * loads when the class first initializes.
 */
package com.rallerex.vyprvpn.app.service.vpn.proxy;

import java.nio.ByteBuffer;

public class ObfuscatorJni {

    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and class
        // initialization fails.
        System.loadLibrary("obfuscator");
    }

    public native int[] createSocketPair();
    public native void init();

    public native int obfuscatePacket(ByteBuffer buffer, int bytesInPacketBuffer,
                                      ByteBuffer buffer2);

    public native int deobfuscatePacket(ByteBuffer buffer, int bytesInPacketBuffer,
                                        ByteBuffer incomingPacketBufferDeobfuscate);
    public native int maxExtraBytes();
    public static native boolean isPacketIncomingDNS(ByteBuffer deobfuscatedPacketBuffer);

}
