/*
 * Binds one WireGuardVpnEvent to the four placeholders of an INSERT OR REPLACE statement, filling
 * positions 1 to 4 in the column order the query lists.
 */
package app.wireguard;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import app.events.WireGuardVpnEvent;

public final class InsertAdapter extends EntityInsertAdapter<WireGuardVpnEvent> {

    @Override
    public final String createQuery() {
        // OR REPLACE matters because time is the primary key: inserting an event whose time is
        // already stored replaces that row.
        return "INSERT OR REPLACE INTO `WireGuardVpnEvent` (`server`,`action`,`message`,`time`) VALUES (?,?,?,?)";
    }

    @Override
    public final void bind(SQLiteStatement statement, WireGuardVpnEvent wireGuardVpnEvent) {
        statement.bindText(1, wireGuardVpnEvent.server);
        statement.bindText(2, wireGuardVpnEvent.action);
        String message = wireGuardVpnEvent.message;
        if (message == null) {
            statement.bindNull(3);
        } else {
            statement.bindText(3, message);
        }
        statement.bindLong(4, wireGuardVpnEvent.time);
    }
}
