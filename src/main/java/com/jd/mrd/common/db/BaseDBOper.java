/*
 * Subclasses hold one table's SQL; createTable runs when the database is first made, and upgrade
 * runs before createTable runs again on a version change.
 */
package com.jd.mrd.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table's operations. DBHelperUtil creates and upgrades every oper's table.
 */
public abstract class BaseDBOper {

    protected SQLiteDatabase db;

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Skips a null or already closed cursor, so it can be called from a finally block whatever the
     * query did.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
