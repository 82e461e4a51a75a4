/*
 * Robolectric tests of DBHelperUtil over delivery.db with the friend and upload-task operations.
 * They check that nested opens share one counted handle, that an upgrade resets the upload table,
 * and that DBFileUtils.delAllDBFile removes the named old file but not delivery.db.
 */
package com.jd.mrd.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.delivery.database.DBFriendOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh helper on the same file each call; only the version differs.
     */
    private DBHelperUtil helper(int version) {
        return new DBHelperUtil(app, new ArrayList<BaseDBOper>(Arrays.asList(new DBFriendOp(), new DBUploadTaskOp(app))),
                "delivery.db", version);
    }

    private int uploadTasks(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from uploadTask", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * After two opens, the first close keeps the handle usable, as the insert shows. The second
     * close closes it, and the row is still there after reopening.
     */
    @Test
    public void nestedOpensShareOneHandleThatOnlyTheLastCloseCloses() {
        DBHelperUtil util = helper(11);
        SQLiteDatabase outer = util.openDatabase(app);
        SQLiteDatabase inner = util.openDatabase(app);
        assertTrue(outer == inner);
        util.closeDatabase();
        ContentValues row = new ContentValues();
        row.put("waybillCode", "W1");
        assertTrue(outer.insert("uploadTask", null, row) > 0);
        util.closeDatabase();
        assertFalse(outer.isOpen());

        util.closeDatabase(); // an extra close, as DBFriendOp.updateFriend does, leaves the count at 0
        SQLiteDatabase again = util.openDatabase(app);
        assertEquals(1, uploadTasks(again));
        util.closeDatabase();
        assertFalse(again.isOpen());
    }

    @Test
    public void upgradeCreatesTheDroppedTablesAgainAndOldVersionsFilesGo() {
        DBHelperUtil util = helper(11);
        // One row written at version 11.
        util.openDatabase(app).execSQL("insert into uploadTask (waybillCode, status) values ('W1', 0)");
        util.closeDatabase();

        DBHelperUtil upgraded = helper(12);
        // Opening at version 12 runs the upgrade, and the table comes back empty, so the upgrade
        // drops and recreates it.
        assertEquals(0, uploadTasks(upgraded.openDatabase(app)));
        upgraded.closeDatabase();

        // Creates an empty database file named delivery, without an extension, for delAllDBFile to
        // remove while delivery.db remains.
        app.openOrCreateDatabase("delivery", 0, null).close();
        DBFileUtils.delAllDBFile(app, "delivery");
        assertTrue(Arrays.asList(app.databaseList()).contains("delivery.db"));
        assertFalse(Arrays.asList(app.databaseList()).contains("delivery"));
    }
}
