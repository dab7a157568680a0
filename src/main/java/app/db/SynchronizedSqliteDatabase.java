/*
 * Open-helper type with a synchronized close. Its constructor throws NullPointerException through
 * throw null, so no instance can be created. Every other member also throws NullPointerException,
 * except getDelegate, which returns null.
 */
package app.db;

import androidx.room.DelegatingOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class SynchronizedSqliteDatabase implements SupportSQLiteOpenHelper, DelegatingOpenHelper {

    public SynchronizedSqliteDatabase() {
        // Because throw null raises NullPointerException, any attempt to construct this class
        // fails here.
        throw null;
    }

    @Override
    public final synchronized void close() {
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
