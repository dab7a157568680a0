/*
 * Implements the WireGuardVpnEvent DAO over a Room database: insert() writes one event through
 * InsertAdapter, deleteOlderThan() removes events by timestamp and reports how many rows changed,
 * and getAll() reads events back in time order. Each body receives a connection, runs its
 * statement on it and closes the statement in a finally block.
 */
package app.wireguard;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import app.events.WireGuardVpnEvent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Each call hands its work, the continuation and two flags to DBUtil.performSuspending. getAll
 * passes the flags in the reverse order of the two writing calls.
 */
public final class WireGuardVpnEventDaoImpl implements WireGuardVpnEventDao {

    public final RoomDatabase database;
    /**
     * One adapter is created per DAO and reused by every insert() call.
     */
    public final InsertAdapter insertAdapter;

    public WireGuardVpnEventDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new InsertAdapter();
    }

    @Override
    public final Object deleteOlderThan(long time, Continuation<? super Integer> continuation) {
        final String _sql = "DELETE FROM WireGuardVpnEvent WHERE time < ?";
        // The comparison is strict: with time 1000, a row at 999 is deleted and a row at 1000 is
        // kept. The result is the changed-row count read from the connection right after step().
        return DBUtil.performSuspending(this.database, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                _stmt.bindLong(1, time);
                _stmt.step();
                return SQLiteConnectionUtil.getTotalChangedRows(_connection);
            } finally {
                // Closing in finally releases the statement even when binding or stepping throws.
                _stmt.close();
            }
        }, continuation);
    }

    @Override
    public final Object insert(WireGuardVpnEvent wireGuardVpnEvent, Continuation<? super Unit> continuation) {
        Object result = DBUtil.performSuspending(this.database, false, true, _connection -> {
            this.insertAdapter.insert(_connection, wireGuardVpnEvent);
            return Unit.INSTANCE;
        }, continuation);
        // A suspension marker is passed through unchanged. Any other result is replaced by Unit,
        // so callers never see the insert's own return value.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public final Object getAll(Continuation<? super List<WireGuardVpnEvent>> continuation) {
        // Rows come oldest first and stop at 10000, so once the table holds more rows than that,
        // the newest are left out.
        final String _sql = "SELECT * FROM WireGuardVpnEvent ORDER BY time LIMIT 10000";
        return DBUtil.performSuspending(this.database, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Indices are resolved once before the loop; a missing column throws before any
                // row is read.
                final int serverIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "server");
                final int actionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
                final int messageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message");
                final int timeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                final List<WireGuardVpnEvent> events = new ArrayList<>();
                while (_stmt.step()) {
                    final String server = _stmt.getText(serverIndex);
                    final String action = _stmt.getText(actionIndex);
                    final String message = _stmt.isNull(messageIndex) ? null : _stmt.getText(messageIndex);
                    final long time = _stmt.getLong(timeIndex);
                    // The constructor takes time first, unlike the server, action, message, time
                    // order of the table's columns.
                    events.add(new WireGuardVpnEvent(time, server, action, message));
                }
                return events;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }
}
