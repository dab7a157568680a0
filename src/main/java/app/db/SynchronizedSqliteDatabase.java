package app.db;

import roomdb.DelegatingOpenHelper;

import sqlite.OpenHelper;
import sqlite.SqlDatabase;

/**
 * Implements the same interface pair as SqliteDatabase. close() is synchronized on the instance,
 * so concurrent close calls run one at a time.
 */
public final class SynchronizedSqliteDatabase implements OpenHelper, DelegatingOpenHelper {

    public SynchronizedSqliteDatabase() {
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
