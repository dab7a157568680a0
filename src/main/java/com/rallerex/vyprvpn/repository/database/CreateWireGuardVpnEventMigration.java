/*
 * Room migration between the constructor's two versions that creates the WireGuardVpnEvent table.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class CreateWireGuardVpnEventMigration extends Migration {
    public CreateWireGuardVpnEventMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // time is the primary key, so each stored event needs a distinct time value; only message
        // may be null.
        db.execSQL("CREATE TABLE `WireGuardVpnEvent` (`server` TEXT NOT NULL, `action` TEXT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`time`))");
    }
}
