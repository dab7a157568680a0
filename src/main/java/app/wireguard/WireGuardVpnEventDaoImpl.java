package app.wireguard;

import androidx.room.RoomDatabase;

import functions.InsertFunction;
import app.database.workspec.QueryFunction;
import model.WireGuardVpnEvent;

import java.util.List;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Each call hands its work, the continuation and two flags to androidx.room.util.a_2.e. getAll
 * passes the flags in the reverse order of the two writing calls.
 */
public final class WireGuardVpnEventDaoImpl implements WireGuardVpnEventDao {

    public final RoomDatabase database;
    public final InsertAdapter insertAdapter;

    public WireGuardVpnEventDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new InsertAdapter();
    }

    @Override
    public final Object deleteOlderThan(long time, vc.a_2<? super Integer> continuation) {
        return androidx.room.util.a_2.e(this.database, new DeleteOlderThanFunction(1, time), continuation, false, true);
    }

    @Override
    public final Object insert(WireGuardVpnEvent wireGuardVpnEvent, vc.a_2<? super qc.k> continuation) {
        Object result = androidx.room.util.a_2.e(this.database, new InsertFunction(3, this, wireGuardVpnEvent), continuation, false, true);
        // A suspension marker is passed through unchanged. Any other result is replaced by qc.k.a,
        // so callers never see the insert's own return value.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : qc.k.a;
    }

    @Override
    public final Object getAll(vc.a_2<? super List<WireGuardVpnEvent>> continuation) {
        return androidx.room.util.a_2.e(this.database, new QueryFunction(3), continuation, true, false);
    }
}
