/*
 * Reads one line from the OpenVPN management socket per run and passes it, with any file
 * descriptors that came with it, to the callback's handleInboundMessage. End of stream and read
 * errors are reported through dispatchEvent instead. It takes its reader and callback from the
 * shared CommOperator each time it runs.
 */
package app.vpn.core;

import android.net.LocalSocket;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;

import vpn.management.OpenVpnManager;

public final class SocketReader implements Runnable {
    public String line;
    public final CommOperator operator;
    public final LocalSocket socket;

    public SocketReader(CommOperator operator, LocalSocket socket) {
        this.operator = operator;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            BufferedReader reader = operator.socketReader;
            final OpenVpnManager callerCopy = operator.callback;
            line = reader.readLine();
            // Descriptors are fetched right after the read, because the socket returns those
            // received by its latest read; the array is null when none came.
            FileDescriptor[] fds = socket.getAncillaryFileDescriptors();

            // A null line means EOF has been reached
            if (line == null) {
                final String errorMessage = "readline() call on CommOperator socket thread returned null";
                callerCopy.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        new Object[]{errorMessage},
                        new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Null inbound message in socket comm thread", "CommOperator", "", ""));
                return;
            }

            // Blank lines are skipped, so only non-empty messages reach the callback.
            if (!line.equals("")) {
                Timber.d("OpenVPN message socket in: %s", line);
                callerCopy.handleInboundMessage(line, fds);
            }
        } catch (IOException e) {
            Timber.e(e);
            final String exceptionMessage = e.getMessage();
            final String errorMessage = "readline() call on CommOperator socket thread threw IOException";
            // callerCopy is out of scope here, so the callback is read from the operator again.
            operator.callback.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                    new Object[]{errorMessage},
                    new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Unable to read socket line or ancillary file descriptor in socket comm thread", "CommOperator", e.toString(), exceptionMessage == null ? "" : exceptionMessage));
        }
    }
}
