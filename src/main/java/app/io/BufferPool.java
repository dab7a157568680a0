/*
 * Hands out direct ByteBuffers, taking one from the shared queue when available and otherwise
 * allocating a new 16384-byte buffer.
 */
package app.io;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class BufferPool {
    public static final ConcurrentLinkedQueue<ByteBuffer> pool = new ConcurrentLinkedQueue<>();

    public static ByteBuffer acquire() {
        ByteBuffer buf = pool.poll();
        if (buf == null) {
            return ByteBuffer.allocateDirect(16384);
        }
        return buf;
    }
}
