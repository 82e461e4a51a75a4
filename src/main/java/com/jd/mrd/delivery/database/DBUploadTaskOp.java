/*
 * Keeps an SQLite queue of photo-upload tasks, one row per waybill code with an integer status: 0
 * not yet uploaded, 1 uploading, 2 uploaded, -1 failed or no photo. createTable and upgrade are
 * schema hooks from BaseDBOper. Every other method opens the application-wide database through the
 * app's helper, runs one query or write, and closes it in a finally block, so each call stands
 * alone. A task is added with insertOrderContact, picked by searchNextUploadTask and moved through
 * the status updaters, and resetWillUploadStatus puts status 1 rows back to 0.
 */
package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.UploadTaskBean;

import java.util.ArrayList;
import java.util.List;

// 图片上传任务 数据表
public class DBUploadTaskOp extends BaseDBOper {

    /**
     * The table holds only an auto-increment id, the waybill code and the status. waybillCode has
     * no unique constraint, so duplicates are kept out only by the isExistData check in
     * insertOrderContact.
     */
    private final String CREATE_TABLE_UPLOAD_TASK = "create table if not exists " + getTableName() + "" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "waybillCode varchar(50) not null, status  INTEGER )";


    /**
     * Every method reassigns this when it opens the database, so it carries no state from one call
     * to the next.
     */
    private SQLiteDatabase db;
    private static final String TAG = "DBUploadTaskOp";

    /**
     * The context argument is not stored; every method reaches the database through the
     * application singleton instead.
     */
    public DBUploadTaskOp(Context context) {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_UPLOAD_TASK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops the table on any version change, which discards all queued tasks; this method
            // does not recreate it.
            db.execSQL("drop table if exists " + getTableName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTableName() {
        return "uploadTask";
    }

    /**
     * Column names used as ContentValues keys and in the where clauses of the updates, the delete
     * and isExistData.
     */
    public static final String id = "id";
    public static final String waybillCode = "waybillCode";
    public static final String status = "status ";

    /**
     * Positions in the result of the select lists below, which name id, waybillCode and status in
     * that order; changing that order would break every getString and getInt read.
     */
    public static final int idx_id = 0;
    public static final int idx_waybillCode = idx_id + 1;
    public static final int idx_status = idx_id + 2;

    /**
     * Returns waybill codes, not ids, for every task whose status is not 2, oldest first. For rows
     * (A,0), (B,2), (C,-1) it gives [A, C]. An empty table gives an empty list, but any exception
     * gives null, so callers must handle both.
     */
    public List<String> searchWillUploadTaskIds() {
	List<String> result = new ArrayList<String>();
	Cursor cursor = null;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String sql = "select id, waybillCode, status from " + getTableName()
		    + " where status != 2 order by id";
	    cursor = db.rawQuery(sql, new String[]{});
	    // Without this check, the do-while below would read from an empty cursor.
	    if (cursor.getCount() == 0) {
		return result;
	    }
	    cursor.moveToFirst();
	    do {
		result.add(cursor.getString(idx_waybillCode));
	    } while (cursor.moveToNext());
	} catch (Exception e) {
	    e.printStackTrace();
	    result = null;
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	JDLog.v("delOrder", "result = " + result);
	return result;
    }

    /**
     * 是否有任务正在上传中
     *
     * @return
     */
    public boolean hasUploadingTask() {
	// True when at least one row has status 1; no match or any exception gives false.
	Cursor cursor = null;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String sql = "select id, waybillCode, status from " + getTableName()
		    + " where status = 1 order by id";
	    cursor = db.rawQuery(sql, new String[]{});
	    if (cursor.getCount() == 0) {
		return false;
	    } else {
		return cursor.getCount() > 0;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return false;
    }

    /**
     * 读取排在前面的第一个待上传的任务
     *
     * @return
     */
    public UploadTaskBean searchNextUploadTask() {
	// The bean is returned even when no row matches, so callers get a bean whose fields were never
	// set rather than null.
	UploadTaskBean uploadTaskBean = new UploadTaskBean();
	Cursor cursor = null;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String sql = "select id, waybillCode, status from " + getTableName()
		    + " where status = 0 order by id";
	    cursor = db.rawQuery(sql, new String[]{});
	    if (cursor.getCount() == 0) {

	    } else {
		// With order by id, only the first row is read, which is the oldest task with status 0.
		if (cursor.moveToFirst()) {
		    uploadTaskBean.setWaybillCode(cursor.getString(idx_waybillCode));
		    uploadTaskBean.setStatus(cursor.getInt(idx_status));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return uploadTaskBean;
    }

    /**
     * 拍照后，返回的上传信息
     *
     * @return
     */
    public UploadTaskBean searchUploadTaskAfterPhoto(String mWaybillCode) {
	// Finds the oldest row for this waybill whose status is anything but -1. The -1 is bound as a
	// string, and SQLite converts it to a number for the comparison because the column has INTEGER
	// affinity.
	UploadTaskBean uploadTaskBean = new UploadTaskBean();
	Cursor cursor = null;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String[] strings = {mWaybillCode, "-1"};
	    String sql = "select id, waybillCode, status from " + getTableName()
		    + " where waybillCode = ? and status != ? order by id";
	    cursor = db.rawQuery(sql, strings);
	    if (cursor.getCount() == 0) {

	    } else {
		if (cursor.moveToFirst()) {
		    uploadTaskBean.setWaybillCode(cursor.getString(idx_waybillCode));
		    uploadTaskBean.setStatus(cursor.getInt(idx_status));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return uploadTaskBean;
    }

    /**
     * 按照运单号查找拍过照的状态
     *
     * @param mWaybillCode
     * @return
     */
    public UploadTaskBean searchUploadTaskByWaybillCode(String mWaybillCode) {
	// Unlike searchUploadTaskAfterPhoto, this has no status filter, so it returns the first row
	// for the waybill whatever its status is.
	UploadTaskBean uploadTaskBean = new UploadTaskBean();
	Cursor cursor = null;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String[] strings = {mWaybillCode};
	    String sql = "select id, waybillCode, status from " + getTableName()
		    + " where waybillCode = ?  order by id";
	    cursor = db.rawQuery(sql, strings);
	    if (cursor.getCount() == 0) {
	    } else {
		if (cursor.moveToFirst()) {
		    uploadTaskBean.setWaybillCode(cursor.getString(idx_waybillCode));
		    uploadTaskBean.setStatus(cursor.getInt(idx_status));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return uploadTaskBean;
    }

    /**
     * 读取所有待上传的列表
     *
     * @return
     */
    public ArrayList<UploadTaskBean> readAllUploadTask() {
	// Lists the status 0 and 1 tasks oldest first. It returns an empty list when no rows match or
	// when an exception occurs.
	ArrayList<UploadTaskBean> uploadTaskBeans = new ArrayList<>();
	Cursor cursor = null;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String sql = "select id, waybillCode, status from " + getTableName()
		    + " where status in ( 0,1)  order by id";
	    cursor = db.rawQuery(sql, new String[]{});
	    int cnt = cursor.getCount();
	    if (cnt == 0) {

	    } else {
		UploadTaskBean uploadTaskBean;
		cursor.moveToFirst();
		do {
		    uploadTaskBean = new UploadTaskBean();
		    uploadTaskBean.setWaybillCode(cursor.getString(idx_waybillCode));
		    uploadTaskBean.setStatus(cursor.getInt(idx_status));
		    uploadTaskBeans.add(uploadTaskBean);
		} while (cursor.moveToNext());
	    }
	    // The finally block still closes the cursor and database after this return.
	    return uploadTaskBeans;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return uploadTaskBeans;
    }

    /**
     * 重置所有待上传状态为未上传
     *
     * @return
     */
    public int resetWillUploadStatus() {
	// Sets every status 1 row back to 0 and returns the number of rows changed, or 0 on error.
	int line = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    ContentValues cv = new ContentValues();
	    cv.put(status, 0);// 更改状态为未上传，修改待传列表为未传
	    String[] strings = {String.valueOf(1)};
	    line = db.update(getTableName(), cv, "status=?", strings);
	} catch (Exception e) {
	    e.printStackTrace();
	    JDLog.v("resetWillUploadStatus", "resetWillUploadStatus:exception=" + e.getLocalizedMessage());
	} finally {
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return line;
    }

    /**
     * 更新上传成功的状态 2
     *
     * @param uploadTaskBean
     * @return
     */
    public int updateUploadedStatus(UploadTaskBean uploadTaskBean) {
	// Rows are matched by waybill code, so every row with that code gets status 2. The waybill
	// column is rewritten with its own value. Returns the number of rows updated, or 0 on error.
	int line = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    ContentValues cv = new ContentValues();
	    cv.put(waybillCode, uploadTaskBean.getWaybillCode());// 运单号
	    cv.put(status, 2);// 更改状态为已上传
	    String[] strings = {uploadTaskBean.getWaybillCode()};
	    line = db.update(getTableName(), cv, waybillCode + "=?", strings);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return line;
    }

    /**
     * 更新正在上传中的状态 1
     *
     * @param uploadTaskBean
     * @return
     */
    public int updateUploadingStatus(UploadTaskBean uploadTaskBean) {
	// Same matching as updateUploadedStatus, but sets status 1.
	int line = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    ContentValues cv = new ContentValues();
	    cv.put(waybillCode, uploadTaskBean.getWaybillCode());// 运单号
	    cv.put(status, 1);// 更改状态为上传中
	    String[] strings = {uploadTaskBean.getWaybillCode()};
	    line = db.update(getTableName(), cv, waybillCode + "=?", strings);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return line;
    }

    /**
     * 更新未上传的状态 0
     *
     * @param uploadTaskBean
     * @return
     */
    public int updateWillUploadStatus(UploadTaskBean uploadTaskBean) {
	// Same matching as updateUploadedStatus, but sets status 0.
	int line = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    ContentValues cv = new ContentValues();
	    cv.put(waybillCode, uploadTaskBean.getWaybillCode());// 运单号
	    cv.put(status, 0);// 更改状态为未上传
	    String[] strings = {uploadTaskBean.getWaybillCode()};
	    line = db.update(getTableName(), cv, waybillCode + "=?", strings);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return line;
    }

    /**
     * 更新失败或无照片的状态 -1
     *
     * @param uploadTaskBean
     * @return
     */
    public int updateNoPhotoStatus(UploadTaskBean uploadTaskBean) {
	// Same matching as updateUploadedStatus, but sets status -1. searchUploadTaskAfterPhoto then
	// no longer returns that row.
	int line = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    ContentValues cv = new ContentValues();
	    cv.put(waybillCode, uploadTaskBean.getWaybillCode());// 运单号
	    cv.put(status, -1);// 更改状态为失败或无照片
	    String[] strings = {uploadTaskBean.getWaybillCode()};
	    line = db.update(getTableName(), cv, waybillCode + "=?", strings);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return line;
    }

    /**
     * 保存数据
     */
    public void insertOrderContact(UploadTaskBean uploadTaskBean) {
	// isExistData opens and closes the database by itself before the insert opens it again. The
	// stored status is whatever the bean carries, and an existing waybill is left unchanged.
	if (!isExistData(uploadTaskBean.getWaybillCode())) {

	    try {
		db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
		ContentValues contentValue = new ContentValues();
		contentValue.put(waybillCode, uploadTaskBean.getWaybillCode());
		contentValue.put(status, uploadTaskBean.getStatus());
		db.insert(getTableName(), null, contentValue);
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	    }
	}
    }

    /**
     * Counts every row with this waybill code. An exception leaves the count at 0, so the method
     * reports false.
     */
    public boolean isExistData(String mWaybillCode) {
	Cursor cursor = null;
	int count = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String[] strings = new String[]{mWaybillCode};
	    String sql = "select * from " + getTableName() + " where (" + waybillCode + " = ? ) ";
	    cursor = db.rawQuery(sql, strings);
	    count = cursor.getCount();
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}

	if (count == 0)
	    return false;
	return true;
    }

    /**
     * Counts entries in sqlite_master that are tables named after getTableName; any error is
     * logged and gives false.
     */
    public boolean tabbleIsExist() {
	boolean result = false;
	if (getTableName() == null) {
	    return false;
	}

	Cursor cursor = null;
	try {
	    // This local variable hides the db field, so the field is not touched here.
	    SQLiteDatabase db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + getTableName().trim() + "' ";
	    cursor = db.rawQuery(sql, null);
	    if (cursor.moveToNext()) {
		int count = cursor.getInt(0);
		if (count > 0) {
		    result = true;
		}
	    }
	} catch (Exception e) {
	    JDLog.e(TAG, "DBUploadTaskOp.tabbleIsExist error=>" + e.getMessage());
	} finally {
	    closeCursor(cursor);
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	return result;
    }

    /**
     * 根据运单号删除上传任务
     *
     * @param mWaybillCode
     */
    public boolean deleteUploadTaskForNoUsed(String mWaybillCode) {
	int result = 0;
	try {
	    db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
	    result = db.delete(getTableName(), waybillCode + " = ?", new String[]{mWaybillCode});
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
	}
	// True only when exactly one row was deleted. If two rows share the waybill code, both are
	// removed and the method returns false; a missing waybill also returns false.
	return result == 1;
    }
}
