/*
 * Stand-in for the device's unix domain sockets: Robolectric's LocalSocket has no socket
 * underneath, so this shadow connects LocalSocket (FILESYSTEM namespace) through the JDK's unix
 * domain SocketChannel. Descriptors to send are accepted and dropped (the JDK cannot pass them),
 * and none arrive.
 */
package stubs.vpn;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each LocalSocket has its own shadow, so channel and lastSent belong to one socket; until connect
 * succeeds, the stream getters throw.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;
    private FileDescriptor[] lastSent;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        SocketChannel c = SocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            // The endpoint's name is turned into a filesystem path by
            // OpenVpnStandIn.socketAddress; on failure the new channel is closed and channel keeps
            // its earlier value.
            c.connect(UnixDomainSocketAddress.of(OpenVpnStandIn.socketAddress(endpoint.getName())));
        } catch (IOException e) {
            c.close();
            throw e;
        }
        channel = c;
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (channel == null) throw new IOException("not connected");
        // Reads straight from the channel: Channels.newInputStream would hold the channel's
        // blocking lock while waiting and block every write meanwhile.
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // The channel is blocking, so the read waits for at least one byte or end of
                // stream; masking to 0..255 keeps a data byte from looking like -1.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Returns the channel's count: -1 at end of stream, 0 when len is 0.
                return channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (channel == null) throw new IOException("not connected");
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // A channel write may take fewer bytes than remain, so the loop repeats until the
                // whole slice is sent.
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) channel.write(buffer);
            }
        };
    }

    @Implementation
    protected FileDescriptor[] getAncillaryFileDescriptors() {
        return null;
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
        // Only the last array is kept, replacing any earlier one, and nothing is sent;
        // getLastSentFileDescriptors returns it for a test to check.
        lastSent = fds;
    }

    @Implementation
    protected void close() throws IOException {
        // Before connect there is no channel, so close and both shutdowns do nothing.
        if (channel != null) channel.close();
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        if (channel != null) channel.shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        if (channel != null) channel.shutdownOutput();
    }

    public FileDescriptor[] getLastSentFileDescriptors() {
        return lastSent;
    }
}
