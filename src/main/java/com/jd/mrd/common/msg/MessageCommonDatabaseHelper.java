/*
 * Gives static access to the messaging database. init opens the shared connection and prunes old
 * message uuids. The other methods read or write the message table of received uuids and the
 * user_info table of the saved registration. Until init has been called with a non-null context,
 * every method returns early, with 0 or null where a value is due, and SQL errors are logged
 * rather than thrown. MessageFilter uses the message table to detect repeated pushes, and
 * MessageClient keeps a single user row for reconnecting.
 */
package com.jd.mrd.common.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.common.util.JDLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 即时通讯数据库连接类及操作SQL语句
 */
public class MessageCommonDatabaseHelper {

    private static final String TAG = "MessageCommonDatabaseHelper";

    /**
     * 即时通讯表名message
     */
    private static final String MESSAGE_TABLE_NAME = "message";

    /**
     * 即时通讯SQL
     */
    public static final String CREATE_TABLE_MESSAGE = "create table "
            + MESSAGE_TABLE_NAME + " (id INTEGER PRIMARY KEY, "
            + "uuid varchar(50), " + "create_time varchar(50))";

    /**
     * 用户表user_info
     */
    private static final String USER_TABLE_NAME = "user_info";

    /**
     * 用户表SQL
     */
    public static final String CREATE_TABLE_USER = "create table "
            + USER_TABLE_NAME + " (id INTEGER PRIMARY KEY, "
            + "user_id varchar(50), " + "device_id varchar(250), "
            + "package_id varchar(250), "
            + "create_time varchar(50))";

    /**
     * 返回键user_id
     */
    public static final String MAP_USER_ID_KEY = "user_id";

    /**
     * 返回键device_id
     */
    public static final String MAP_DEVICE_ID_KEY = "device_id";

    /**
     * 返回键package_id
     */
    public static final String MAP_PACKAGE_ID_KEY = "package_id";

    /**
     * 即时通信数据库连接对象
     */
    private static MessageCommonDBConnection messageCommonDBConnection = null;

    /**
     * 根据uuid查询message列
     */
    private static String[] selectUuidColumn = { "id", "uuid", "create_time" };

    /**
     * 查询user_info列
     */
    private static String[] selectUserInfoColumn = { "id", "user_id",
            "device_id", "package_id", "create_time" };

    /**
     * 初始化
     * 
     * @param context
     */
    public static void init(Context context) {
        // A null context leaves any earlier connection in place and skips the pruning.
        if (context == null) {
            return;
        }
        // Each call replaces the shared helper with a new one; the tables are created when
        // getWritableDatabase first opens the file.
        messageCommonDBConnection = new MessageCommonDBConnection(context);
        // Pruning on every init keeps the uuid table to about a week of history.
        deleteHistoryMessage();
    }

    /**
     * 获取即时通信数据库连接对象
     * 
     * @return MessageCommonDBConnection
     */
    public static MessageCommonDBConnection getDatabaseConnection() {
        return messageCommonDBConnection;
    }

    /**
     * 数据库插入消息标识
     * 
     * @param uuid
     */
    public static void insertMessage(String uuid) {
        if (messageCommonDBConnection == null) {
            return;
        }
        try {
            SQLiteDatabase sqliteDatabase = messageCommonDBConnection
                    .getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("uuid", uuid);
            // Only the day is stored, so the seven-day cutoff works at whole-day precision.
            String createTime = DateUtil.parseDate(new Date(), "yyyy-MM-dd");
            contentValue.put("create_time", createTime);
            sqliteDatabase.insert(MESSAGE_TABLE_NAME, null, contentValue);
        } catch (Exception e) {
            JDLog.e(TAG, "MessageDatabaseHelper-->insertMessage() error = "
                    + e.getMessage());
        }
    }

    /**
     * 删除7天以前的消息记录
     */
    public static void deleteHistoryMessage() {
        Calendar clr = Calendar.getInstance();
        clr.setTime(new Date());
        // Dates in "yyyy-MM-dd" form compare correctly as strings because the fields are
        // zero-padded and ordered from year to day.
        clr.add(Calendar.DAY_OF_MONTH, -7);
        String fromTime = DateUtil.parseDate(clr.getTime(), "yyyy-MM-dd");
        // The comparison is strict, so a row stamped exactly seven days ago equals the cutoff and
        // is kept, while one from eight days ago is deleted.
        String whereClause = "create_time < ?";
        String[] params = new String[] { fromTime };
        if (messageCommonDBConnection == null) {
            return;
        }
        try {
            SQLiteDatabase dbConnection = messageCommonDBConnection
                    .getWritableDatabase();
            dbConnection.delete(MESSAGE_TABLE_NAME, whereClause, params);
        } catch (Exception e) {
            JDLog.e(TAG,
                    "MessageDatabaseHelper-->deleteHistoryMessage() error = "
                            + e.getMessage());
        }
    }

    /**
     * 查询uuid对应的消息条数
     * 
     * @param uuid
     * @return int
     */
    public static int queryMessageByUuid(String uuid) {
        // 0 is the answer for no match, for a missing connection and for a query error alike, so
        // callers treat all three as a new message.
        int queryTimes = 0;
        if (messageCommonDBConnection == null) {
            return queryTimes;
        }
        try {
            SQLiteDatabase sqliteDatabase = messageCommonDBConnection
                    .getWritableDatabase();
            Cursor cursor = sqliteDatabase.query(MESSAGE_TABLE_NAME,
                    selectUuidColumn, "uuid = ?", new String[] { uuid }, null,
                    null, null);
            // The count is the number of rows stored for this uuid; any value above zero means the
            // message was seen before.
            queryTimes = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            JDLog.e(TAG, "MessageDatabaseHelper-->queryMessageByUuid() error = "
                    + e.getMessage());
        }
        return queryTimes;
    }

    /**
     * 插入user_info数据信息
     * 
     * @param userId
     * @param deviceId
     * @param packageId
     */
    public static void insertUserInfo(String userId, String deviceId,
            String packageId) {
        if (messageCommonDBConnection == null) {
            return;
        }
        try {
            SQLiteDatabase sqliteDatabase = messageCommonDBConnection
                    .getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("user_id", userId);
            contentValue.put("device_id", deviceId);
            contentValue.put("package_id", packageId);
            String createTime = DateUtil.parseDate(new Date(), "yyyy-MM-dd");
            contentValue.put("create_time", createTime);
            // Rows are added, not replaced, so callers clear the table first when only one user
            // should remain.
            sqliteDatabase.insert(USER_TABLE_NAME, null, contentValue);
        } catch (Exception e) {
            JDLog.e(TAG, "MessageDatabaseHelper-->insertUserInfo() error = "
                    + e.getMessage());
        }
    }

    /**
     * 清空user_info表
     */
    public static void deleteUserInfo() {
        if (messageCommonDBConnection == null) {
            return;
        }
        try {
            SQLiteDatabase sqliteDatabase = messageCommonDBConnection
                    .getWritableDatabase();
            sqliteDatabase.delete(USER_TABLE_NAME, null, null);
        } catch (Exception e) {
            JDLog.e(TAG, "MessageDatabaseHelper-->deleteUserInfo() error = "
                    + e.getMessage());
        }
    }

    /**
     * 查询当前用户信息（user_id、device_id、package_id）
     * 
     * @return Map
     */
    public static Map<String, String> queryCurrentUserId() {
        Map<String, String> userMap = null;
        if (messageCommonDBConnection == null) {
            return userMap;
        }
        Cursor cursor = null;
        try {
            // The map is created before the query, so an empty table gives an empty map while a
            // missing connection gives null.
            userMap = new HashMap<String, String>();
            SQLiteDatabase sqliteDatabase = messageCommonDBConnection
                    .getWritableDatabase();
            cursor = sqliteDatabase.query(USER_TABLE_NAME,
                    selectUserInfoColumn, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is read when several exist.
                cursor.moveToFirst();
                String userId = cursor.getString(cursor
                        .getColumnIndex(MAP_USER_ID_KEY));
                String deviceId = cursor.getString(cursor
                        .getColumnIndex(MAP_DEVICE_ID_KEY));
                String packageId = cursor.getString(cursor
                        .getColumnIndex(MAP_PACKAGE_ID_KEY));
                userMap.put(MAP_USER_ID_KEY, userId);
                userMap.put(MAP_DEVICE_ID_KEY, deviceId);
                userMap.put(MAP_PACKAGE_ID_KEY, packageId);
            }
            // The finally block closes the cursor again, which also covers the path where an
            // exception skips this line.
            cursor.close();
        } catch (Exception e) {
            JDLog.e(TAG,
                    "MessageDatabaseHelper-->queryCurrentUserId() error = "
                            + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userMap;
    }
}
