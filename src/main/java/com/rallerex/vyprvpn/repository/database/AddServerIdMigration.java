/*
 * Room migration between the two given versions that adds a nullable serverId text column to
 * Server.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class AddServerIdMigration extends Migration {
    public AddServerIdMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Existing rows get null here, since no default is given.
        db.execSQL("ALTER TABLE Server ADD COLUMN serverId TEXT");
    }
}
