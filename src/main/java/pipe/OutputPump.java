/*
 * Runs the opposite direction to InputPump but filters nothing. Once the barrier releases it,
 * every non-empty packet read from in is written to out unchanged, and the blocker is held but
 * never consulted. End of stream returns quietly. An I/O failure, interrupt or broken barrier is
 * logged and dispatched as the same pipe error InputPump sends.
 */
package pipe;

import app.vpn.core.DnsBlocker;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import timber.log.Timber;
import vpn.management.OpenVpnManager;

/**
 * Moves packets from the OpenVPN side of the socket pair back to the tun.
 */
public final class OutputPump implements Runnable {
    public final FileChannel in;
    public final FileChannel out;
    public final CyclicBarrier barrier;
    public final DnsBlocker blocker;
    public final OpenVpnManager manager;

    public OutputPump(FileChannel in, FileChannel out, CyclicBarrier barrier, DnsBlocker blocker, OpenVpnManager manager) {
        this.in = in;
        this.out = out;
        this.barrier = barrier;
        this.blocker = blocker;
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Nothing is read until every party of the barrier has called await.
            barrier.await();
            ByteBuffer packet = ByteBuffer.allocate(32767);
            while (true) {
                packet.clear();
                if (in.read(packet) < 0) {
                    return;
                }
                // flip limits the buffer to the bytes just read, so the write sends exactly this
                // packet.
                packet.flip();
                if (packet.hasRemaining()) {
                    out.write(packet);
                }
            }
        } catch (IOException | InterruptedException | BrokenBarrierException e) {
            Timber.e(e);
            manager.dispatchEvent(VpnControllerEventListener.VpnEvent.VPN_CB_PIPE_ERROR, new Object[]{"Error in Content Blocker pipe"}, null);
        }
    }
}
