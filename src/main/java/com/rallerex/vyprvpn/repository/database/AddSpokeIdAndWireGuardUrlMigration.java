/*
 * Room migration between the two constructor versions that adds two nullable text columns, spokeId
 * and wireGuardUrl, to Server.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class AddSpokeIdAndWireGuardUrlMigration extends Migration {
    public AddSpokeIdAndWireGuardUrlMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("ALTER TABLE Server ADD COLUMN spokeId TEXT");
        // Both columns allow null, so existing rows need no default.
        db.execSQL("ALTER TABLE Server ADD COLUMN wireGuardUrl TEXT");
    }
}
