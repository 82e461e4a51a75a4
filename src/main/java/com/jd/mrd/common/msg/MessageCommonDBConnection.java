/*
 * Opens the messaging SQLite database at schema version 4 and builds its two tables from the SQL
 * strings defined in MessageCommonDatabaseHelper. An upgrade from an older version drops both
 * tables and recreates them, so stored message uuids and the saved user are lost.
 */
package com.jd.mrd.common.msg;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.mrd.common.util.JDLog;

/**
 * 即时通讯库及通用库
 */
public class MessageCommonDBConnection extends SQLiteOpenHelper
{
    private final String TAG = "MessageCommonDBConnection"; // DEFAULT TAG
    
    private static final String DATABASE_NAME = "message.common.db";
    
    /**
     * 数据库版本
     */
    private static final int database_version = 4;
    
    /**
     * 客户端引用，便于操作文件
     */
    private Context context = null;

    
    /**
     * 数据库对象管理器
     */
    public MessageCommonDBConnection(Context context)
    {
        super(context, DATABASE_NAME, null, database_version);
        this.context = context;
    }
    
    /**
     * 创建表message和user_info
     */
    @Override
    public void onCreate(SQLiteDatabase sdb)
    {
        // Each table is created in its own try, so a failure on one still lets the other be
        // created; failures are only logged.
        try
        {
            sdb.execSQL(MessageCommonDatabaseHelper.CREATE_TABLE_MESSAGE);
        } catch (SQLException e)
        { 
            JDLog.e(TAG, "MessageDatabaseHelper-->onCreate() error = " + e.getMessage());
        }
        try 
        {
            sdb.execSQL(MessageCommonDatabaseHelper.CREATE_TABLE_USER);
        }  
        catch (SQLException e) 
        {   
            JDLog.e(TAG, "MessageDatabaseHelper-->onCreate() sql is =" 
                    + MessageCommonDatabaseHelper.CREATE_TABLE_USER + " error = " + e.getMessage());
        }
    }
    
    /**
     * 数据库升级、删除、新建
     */
    @Override
    public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion)
    {
        // The drops use "if exists", so the upgrade also works when a table was never created.
        sdb.execSQL("drop table if exists message");
        sdb.execSQL("drop table if exists user_info");
        onCreate(sdb);
    }
    
}
