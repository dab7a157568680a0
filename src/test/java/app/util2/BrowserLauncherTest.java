/*
 * Calls BrowserLauncher's static getNetworkKey and toSsidKey directly, with NetworkInfo objects
 * built by Robolectric's ShadowNetworkInfo instead of a live connectivity service.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network key that NetworkTestService stores to handle each network change once, and the SSID
 * form that trusted networks are looked up in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrowserLauncherTest {

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed and coarse states agree, both CONNECTED or both
     * DISCONNECTED. Subtype 0 and availability true stay fixed, so between calls only the
     * connection state and the SSID passed beside it vary.
     */
    private static NetworkInfo wifi(boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkKeyTellsWifiNetworksApartAndIsNullWhenDisconnected() {
        assertNull(BrowserLauncher.getNetworkKey("Home", null));
        assertNull(BrowserLauncher.getNetworkKey("Home", wifi(false)));
        // Two separately built infos with the same SSID must give equal keys, so the key has to be
        // computed from values, not taken from object identity.
        assertEquals(BrowserLauncher.getNetworkKey("Home", wifi(true)), BrowserLauncher.getNetworkKey("Home", wifi(true)));
        assertNotEquals(BrowserLauncher.getNetworkKey("Home", wifi(true)), BrowserLauncher.getNetworkKey("Cafe", wifi(true)));
        // The quoted and bare spellings of one SSID give the same key, so the two forms match each
        // other.
        assertEquals("Home", BrowserLauncher.toSsidKey("\"Home\""));
        assertEquals("Home", BrowserLauncher.toSsidKey("Home"));
    }
}
