/*
 * Room migration between the two given versions that extends Server with a status column and adds
 * a ReadAlert table.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class AddStatusAndReadAlertMigration extends Migration {
    public AddStatusAndReadAlertMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("ALTER TABLE Server ADD COLUMN status TEXT");
        // IF NOT EXISTS makes this step a no-op when ReadAlert is already present; status stays
        // null on old rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS ReadAlert (id INTEGER PRIMARY KEY NOT NULL)");
    }
}
