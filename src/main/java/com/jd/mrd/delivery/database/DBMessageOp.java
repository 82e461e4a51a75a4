/*
 * Keeps chat messages in a SQLite message table and counts stored messages by uuid. insertMessage
 * maps one MessageBodyBean onto one row, and queryMessageByUuid counts rows with the same uuid;
 * both work on the inherited db field, opening the database through the app's helper and closing
 * it in a finally block. Failures inside the try blocks are printed and swallowed.
 */
package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.MessageBodyBean;

public class DBMessageOp extends BaseDBOper {

	private String MESSAGE_TABLE_NAME = "message";
	
	private final String CREATE_TABLE_MESSAGE = "create table if not exists "
			+ MESSAGE_TABLE_NAME
			+ " (id INTEGER PRIMARY KEY,senderid varchar(50),"
			+ "messagetype INTEGER,message text,"
			+ "sendtime varchar(100), receiverId varchar(50),"
			+ "receiverType INTEGER,state INTEGER,voicelength INTEGER,uuid varchar(100)," +
					"appertain varchar(50))";

	/**
	 * Columns requested by the uuid lookup; only the row count of that result is read.
	 */
	private final String[] selectMessageKeys = new String[] { "senderid",
			"messagetype", "message", "sendtime", "receiverId",
			"receiverType", "state", "id", "voicelength", "appertain", "uuid"};

	@Override
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// Upgrading drops the table without recreating it in this method, so every stored
			// message is lost on a version change.
			db.execSQL("drop table if exists " + MESSAGE_TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入消息记录
	 * 
	 * @param messageBodyBean
	 */
	public void insertMessage(MessageBodyBean messageBodyBean) {
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			ContentValues contentValue = new ContentValues();
			contentValue.put("message", messageBodyBean.getMessage());
			// The key sendTime still fills the sendtime column because SQLite column names are
			// case-insensitive.
			contentValue.put("sendTime", messageBodyBean.getTime());
			contentValue.put("messagetype", messageBodyBean.getMessageType());
			// getSender() is dereferenced here, so a bean without a sender throws; the catch below
			// swallows it and no row is written.
			contentValue.put("senderid", messageBodyBean.getSender().getId());
			contentValue.put("receiverId", messageBodyBean.getReceiverId());
			contentValue.put("receiverType", messageBodyBean.getReceiverType());
			contentValue.put("state", messageBodyBean.getState());
			contentValue.put("voicelength", messageBodyBean.getVoiceLenth());
			contentValue.put("appertain", messageBodyBean.getAppertain());
			contentValue.put("uuid", messageBodyBean.getUuid());
			db.insert(MESSAGE_TABLE_NAME, null, contentValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
	}

	/**
	 * Returns how many rows carry the bean's uuid, 0 when none match or the query throws; the open
	 * call sits before the try, so a failure while opening reaches the caller.
	 */
	public int queryMessageByUuid(MessageBodyBean messageBodyBean) {
		
		db = JDSendApp.getInstance().getDbHelperUtil()
				.openDatabase(JDSendApp.getInstance());
		Cursor cursor = null;
		int dataCount = 0;
		try {
			cursor = db.query(MESSAGE_TABLE_NAME, selectMessageKeys, "uuid = ?",
					new String[] { messageBodyBean.getUuid() }, null, null, null);
			dataCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return dataCount;
	}
}
