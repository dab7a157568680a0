/*
 * Binds to the native library "co", which is loaded once when the class initializes. It exposes
 * setup and teardown calls and two packet transforms, each taking a source buffer, an int and two
 * more buffers.
 */
package com.rallerex.co;

import java.nio.ByteBuffer;

public class Co
{
	private long connectionPtr = 0;

	static
	{
		System.loadLibrary("co");
	}

	public native int init(int paramInt);

	public native int release();

	@Override
	public void finalize()
	{
		release();
	}

	public native int obfuscatePacket(ByteBuffer paramByteBuffer1, int paramInt, ByteBuffer paramByteBuffer2, ByteBuffer paramByteBuffer3);

	public native int deobfuscatePacket(ByteBuffer paramByteBuffer1, int paramInt, ByteBuffer paramByteBuffer2, ByteBuffer paramByteBuffer3);

	public static native int maxSize();
}
