package app.wireguard;

import model.WireGuardVpnEvent;

import java.util.List;

/**
 * deleteOlderThan yields an Integer and getAll a list of events, each through the given
 * continuation.
 */
public interface WireGuardVpnEventDao {
    Object deleteOlderThan(long time, vc.a_2<? super Integer> continuation);

    Object getAll(vc.a_2<? super List<WireGuardVpnEvent>> continuation);

    Object insert(WireGuardVpnEvent wireGuardVpnEvent, vc.a_2<? super qc.k> continuation);
}
