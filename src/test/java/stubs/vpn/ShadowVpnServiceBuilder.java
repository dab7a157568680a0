/*
 * Stand-in for the tun device: Robolectric's VpnService.Builder has no system VPN service behind
 * it, so establish() hands out a descriptor of a fresh file that stands for the tun interface,
 * or null when VpnService.prepare still asks for consent (as Android does).
 */
package stubs.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static int established;

    @Implementation
    protected ParcelFileDescriptor establish() {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        try {
            File tun = File.createTempFile("tun", null);
            established++;
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            return null;
        }
    }
}
