/*
 * Stand-in for the system's VPN service behind VpnService.protect(DatagramSocket) and
 * protect(Socket): Robolectric's VpnService reaches the socket's descriptor through an Android-only
 * method the JVM lacks. There is no tun routing here for a socket to be kept out of, so an open
 * socket counts as protected (true) and a closed one does not (false), as the system answers for a
 * descriptor it can't use.
 * Keeps Robolectric's ShadowVpnService (setPrepareResult) for everything else.
 */
package stubs.vpn;

import android.net.VpnService;

import java.net.DatagramSocket;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.class)
public class ShadowVpnServiceProtect extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return !socket.isClosed();
    }

    @Implementation
    protected boolean protect(Socket socket) {
        return !socket.isClosed();
    }
}
