/*
 * Wraps one SQLiteOpenHelper whose create and upgrade hooks fan out to the BaseDBOper list.
 * Callers pair each openDatabase with one closeDatabase, and the shared counter decides when the
 * helper really closes. All three entry points lock this object, so the count and the helper stay
 * consistent across threads.
 */
package com.jd.mrd.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app database. Opens nest and come from several threads, so they are counted: every
 * openDatabase returns the same handle, and only the close that brings the count back to 0
 * closes it (extra closes leave the count at 0).
 */
public class DBHelperUtil {

    private final SQLiteOpenHelper helper;
    private final String dbName;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it is read and written only
     * under this object's lock.
     */
    private int openCount = 0;

    public DBHelperUtil(Context context, final List<BaseDBOper> opers, String dbName, int version) {
        this.dbName = dbName;
        // The application context keeps the helper from holding on to an activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (BaseDBOper oper : opers) {
                    oper.createTable(db);
                }
            }

            /**
             * The opers drop their tables here; creating them all again afterwards brings them back.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (BaseDBOper oper : opers) {
                    oper.upgrade(db, oldVersion, newVersion);
                }
                onCreate(db);
            }
        };
    }

    public synchronized SQLiteDatabase openDatabase(Context context) {
        // getWritableDatabase returns the helper's cached handle while it is open, so nested opens
        // share one. On the first open it may run onCreate or onUpgrade.
        SQLiteDatabase db = helper.getWritableDatabase();
        openCount++;
        return db;
    }

    public synchronized void closeDatabase() {
        // E.g. two opens then two closes: the count goes 2 to 1 and the database stays open, then
        // 1 to 0 and it closes.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
        }
    }

    /**
     * Deletes the database file; the next openDatabase creates it and its tables again.
     */
    public synchronized void delDataBase(Context context) {
        helper.close();
        // Resets the count because the close above has ended every handle given out; the next
        // openDatabase starts again at 1.
        openCount = 0;
        context.deleteDatabase(dbName);
    }
}
