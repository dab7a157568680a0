package app.db;

import roomdb.DelegatingOpenHelper;

import sqlite.OpenHelper;
import sqlite.SqlDatabase;

/**
 * One instance serves as both the open helper and the delegating helper, so it fits wherever
 * either interface is expected.
 */
public final class SqliteDatabase implements OpenHelper, DelegatingOpenHelper {

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final OpenHelper getOpenHelper() {
        return null;
    }

    @Override
    public final SqlDatabase getWritableDatabase() {
        throw null;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }
}
