/*
 * Room migration between the constructor's two versions that adds four protocol flag columns and a
 * hub column to Server, in one step.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class AddProtocolFlagsMigration extends Migration {
    public AddProtocolFlagsMigration(int i, int i2) {
        super(i, i2);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Each flag is NOT NULL with default 1, so every server already stored counts as
        // supporting all four protocols until rewritten; hub stays null.
        db.execSQL("ALTER TABLE Server ADD COLUMN hasOpenVpn INTEGER  NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Server ADD COLUMN hasWireGuard INTEGER  NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Server ADD COLUMN hasChameleon INTEGER  NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Server ADD COLUMN hasChameleon2 INTEGER  NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Server ADD COLUMN hub TEXT");
    }
}
