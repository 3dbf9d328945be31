/*
 * Stand-in for LiteOrm's ConflictAlgorithm (com.litesuits.orm, not served): the one ON CONFLICT
 * choice attdb uses, as SQLiteDatabase numbers it.
 */
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    Abort(SQLiteDatabase.CONFLICT_ABORT);

    public final int value;

    ConflictAlgorithm(int value) {
        this.value = value;
    }
}
