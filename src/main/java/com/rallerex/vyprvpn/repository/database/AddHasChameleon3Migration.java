/*
 * Room migration between the two versions given to the constructor that adds one flag column to
 * Server.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class AddHasChameleon3Migration extends Migration {
    public AddHasChameleon3Migration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Existing rows get 1 because a NOT NULL column added to a populated table needs a
        // default.
        db.execSQL("ALTER TABLE Server ADD COLUMN hasChameleon3 INTEGER NOT NULL DEFAULT 1");
    }
}
