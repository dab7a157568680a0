/*
 * Reacts to the daemon announcing that its management Unix domain socket is listening. It opens a
 * LocalSocket and hands the socket's streams to the manager's shared CommOperator. connectSocket
 * stores the socket, reader and writer on that operator, then gives a SocketReader to the
 * communication thread and dispatches the daemon start event. An IOException on the way is
 * reported as a daemon communication error event.
 */
package openvpn.reaction;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import app.vpn.core.CommOperator;
import app.vpn.core.SocketReader;
import app.vpn.core.VpnConfigWriter;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.repository.utils.UtilsKt;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import vpn.management.OpenVpnManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class ManagementSocketReaction extends ManagementReaction {
    public ManagementSocketReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        String msg = this.message;
        String[] idx;
        if (msg.startsWith("unix domain socket listening on")) {
            // A limit of 2 splits only at the first occurrence of the phrase, and everything after
            // it lands in idx[1].
            idx = msg.split("unix domain socket listening on", 2);
            if (idx.length > 1) {
                try {
                    String socketPath = idx[1];
                    this.connectSocket();
                } catch (IOException e) {
                    Logger.logException(e);
                    OpenVpnManager manager = this.manager;
                    String str = e.getMessage();
                    if (str == null) {
                        str = "";
                    }

                    DebugMessage debugMessage = new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Failed to switch socket path", "ReactionSTDManagement", e.toString(), str);
                    manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, new Object[]{"IOException while switching management thread", msg}, debugMessage);
                }
            } else {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, new Object[]{"expected additional argument while parsing daemon message", msg}, new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Failed to achieve socket path", "ReactionSTDManagement", null, null));
            }
        }

    }

    public void connectSocket() throws IOException {
        OpenVpnManager manager = this.manager;
        CommOperator streams = manager.streams;
        VpnConfigWriter cbHolder = manager.managementCallback;
        LocalSocket socket = new LocalSocket();

        // Try up to 10 times to reach the daemon's management socket.
        for (int attempts = 10; attempts > 0 && !socket.isConnected(); --attempts) {
            try {
                // Connects to the callback's workDir path in the filesystem namespace. Each failed
                // attempt waits 300 ms, so 10 failures add about 3 seconds of waiting.
                socket.connect(new LocalSocketAddress(cbHolder.workDir, LocalSocketAddress.Namespace.FILESYSTEM));
            } catch (IOException e) {
                UtilsKt.sleepCoroutineSafety(300L);
            }
        }

        // The socket and its buffered reader and writer are stored on the shared CommOperator
        // before the reading task is handed over.
        streams.socket = socket;
        streams.socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        streams.socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        CommOperator.CommThread commThread = streams.socketThread;
        SocketReader reader = new SocketReader(streams, socket);
        // notify requires holding commThread's monitor, otherwise it throws
        // IllegalMonitorStateException. It wakes one thread waiting on that object so the new task
        // can be picked up.
        synchronized (commThread) {
            commThread.task = reader;
            commThread.notify();
        }

        // The start event is dispatched only after the reader task is installed.
        manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_START, null, null);
    }
}
