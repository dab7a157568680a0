/*
 * Room migration between the two given versions that removes the TumblerHost table and its data.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class DropTumblerHostMigration extends Migration {
    public DropTumblerHostMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // IF EXISTS turns the drop into a no-op when the table is already gone.
        db.execSQL("DROP TABLE IF EXISTS `TumblerHost`");
    }
}
