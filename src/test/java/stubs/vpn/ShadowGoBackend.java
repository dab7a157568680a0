/*
 * Stand-in for WireGuard's Go backend (com.wireguard.android.backend.GoBackend, whose native
 * wg-go library does not load here): tunnels go UP and DOWN as asked, and the statistics of an UP
 * tunnel grow on each query. Needs instrumentedPackages "com.wireguard.android.backend.GoBackend".
 */
package stubs.vpn;

import android.content.Context;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Holds at most one UP tunnel, compared by identity; every other tunnel reports DOWN.
 */
@Implements(GoBackend.class)
public class ShadowGoBackend {
    private Tunnel current;
    private Config currentConfig;
    /**
     * Running byte totals of the UP tunnel, reset to zero each time a tunnel goes UP.
     */
    private long rx;
    private long tx;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected Set<String> getRunningTunnelNames() {
        return current == null ? Collections.emptySet() : Collections.singleton(current.getName());
    }

    @Implementation
    protected Tunnel.State getState(Tunnel tunnel) {
        return tunnel == current ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Implementation
    protected Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        // TOGGLE becomes the opposite of the tunnel's present state, so it brings the current
        // tunnel DOWN and any other tunnel UP.
        if (state == Tunnel.State.TOGGLE) {
            state = getState(tunnel) == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.UP) {
            // A new UP replaces the current tunnel without telling the old one of a state change.
            current = tunnel;
            currentConfig = config;
            rx = 0;
            tx = 0;
        } else if (tunnel == current) {
            current = null;
            currentConfig = null;
        }
        // Called for every request, even DOWN for a tunnel that was not UP, which changes nothing
        // else.
        tunnel.onStateChange(state);
        return state;
    }

    @Implementation
    protected Statistics getStatistics(Tunnel tunnel) throws Exception {
        // Statistics has no public constructor or add, so both are reached by reflection.
        Constructor<Statistics> constructor = Statistics.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Statistics statistics = constructor.newInstance();
        // Each query on the UP tunnel adds 4096 received and 1024 sent bytes before recording:
        // first 4096/1024, then 8192/2048, and so on, with the same totals for every peer; a null
        // config, or any other tunnel, gives empty statistics.
        if (tunnel == current && currentConfig != null) {
            rx += 4096;
            tx += 1024;
            Method add = Statistics.class.getDeclaredMethod("add", Key.class, long.class, long.class, long.class);
            add.setAccessible(true);
            for (Peer peer : currentConfig.getPeers()) {
                add.invoke(statistics, peer.getPublicKey(), rx, tx, System.currentTimeMillis());
            }
        }
        return statistics;
    }

    @Implementation
    protected String getVersion() {
        return "stand-in";
    }
}
