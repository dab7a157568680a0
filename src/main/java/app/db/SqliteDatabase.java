/*
 * Open-helper type meant to wrap another SupportSQLiteOpenHelper. As written, close,
 * getDatabaseName, the two database getters and setWriteAheadLoggingEnabled each throw
 * NullPointerException through throw null, and getDelegate returns null, so no database can be
 * opened through it.
 */
package app.db;

import androidx.room.DelegatingOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class SqliteDatabase implements SupportSQLiteOpenHelper, DelegatingOpenHelper {

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final SupportSQLiteOpenHelper getDelegate() {
        return null;
    }

    @Override
    public final SupportSQLiteDatabase getWritableDatabase() {
        throw null;
    }

    @Override
    public final SupportSQLiteDatabase getReadableDatabase() {
        throw null;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }
}
