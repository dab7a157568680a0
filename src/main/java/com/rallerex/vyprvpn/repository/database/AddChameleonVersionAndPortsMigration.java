/*
 * Room migration between the two schema versions passed to the constructor, adding two columns to
 * the Server table.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class AddChameleonVersionAndPortsMigration extends Migration {
    public AddChameleonVersionAndPortsMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // SQLite needs a DEFAULT to add a NOT NULL column, so every existing server row gets
        // version 1, and ports stays null.
        db.execSQL("ALTER TABLE Server ADD COLUMN chameleonVersion INTEGER NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Server ADD COLUMN ports TEXT");
    }
}
