/*
 * Stores chat friends in a local SQLite friend table and reads them back as FriendBean objects,
 * treating onlyId plus appertain as the identity of a friend. Each method opens the database
 * through the app's helper, runs one query or write on the inherited db field, and closes it in a
 * finally block. updateFriend works as an upsert: checkFriend counts matching rows, then the bean
 * either updates them or goes to insertFriend, and insertFriendList applies that upsert to each
 * bean. Errors are printed and swallowed, so callers get default results instead of exceptions.
 */
package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.FriendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天朋友列表
 * 
 */
public class DBFriendOp extends BaseDBOper {

	private final String FRIEND_TABLE_NAME = "friend";

	private final String CREATE_TABLE_FRIEDN = "create table if not exists "
			+ FRIEND_TABLE_NAME
			+ " (id INTEGER PRIMARY KEY ,imageUrl varchar(200),onlyId varchar(50) ,type INTEGER,"
			+ "nickname varchar(50) ,appertain varchar(50))";

	/**
	 * The order of these columns fixes the cursor indices used by the readers below: 0 imageUrl, 1
	 * type, 2 nickname, 3 onlyId, 4 appertain.
	 */
	private String[] selectFriendKeys = new String[] { "imageUrl", "type",
			"nickname", "onlyId", "appertain" };

	@Override
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_FRIEDN);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Leaves the friend table untouched on a version change, so its rows survive upgrades.
	 */
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void insertFriend(FriendBean friend) {

		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			ContentValues contentValue = new ContentValues();
			contentValue.put("type", friend.getType());
			contentValue.put("imageUrl", friend.getImageUrl());
			contentValue.put("nickname", friend.getNickname());
			// The bean's id is stored in onlyId; the id column is the SQLite row key and is left
			// for the database to assign.
			contentValue.put("onlyId", friend.getId());
			contentValue.put("appertain", friend.getAppertain());
			db.insert(FRIEND_TABLE_NAME, null, contentValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

	}

	public void updateFriend(FriendBean friend) {

		try {
			// A row is the same friend only when both onlyId and appertain match, so one id under
			// two appertain values gets two rows; if checkFriend fails it returns 0 and the bean
			// is inserted instead.
			if (checkFriend(friend) > 0) {
				db = JDSendApp.getInstance().getDbHelperUtil()
						.openDatabase(JDSendApp.getInstance());
				ContentValues contentValue = new ContentValues();
				contentValue.put("type", friend.getType());
				contentValue.put("imageUrl", friend.getImageUrl());
				contentValue.put("nickname", friend.getNickname());
				contentValue.put("onlyId", friend.getId());
				contentValue.put("appertain", friend.getAppertain());
				db.update(FRIEND_TABLE_NAME, contentValue,
						"onlyId = ? and appertain = ?", new String[] {
								friend.getId(), friend.getAppertain() });
			} else {
				insertFriend(friend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

	}

	/**
	 * Returns how many rows match the bean's onlyId and appertain, or 0 when the query throws.
	 */
	private int checkFriend(FriendBean friend) {
		int dataCount = 0;
		Cursor cursor = null;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			cursor = db.query(FRIEND_TABLE_NAME, selectFriendKeys,
					"onlyId = ? and appertain = ?", new String[] {
							friend.getId(), friend.getAppertain() }, null,
					null, null);
			dataCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return dataCount;
	}

	/**
	 * Matches on onlyId alone and copies only the first row; with no match or on error it returns
	 * a fresh empty FriendBean, never null.
	 */
	public FriendBean queryFriendById(String id) {
		Cursor cursor = null;
		int dataCount = 0;
		FriendBean friend = new FriendBean();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			cursor = db.query(FRIEND_TABLE_NAME, selectFriendKeys,
					"onlyId = ?", new String[] { id }, null, null, null);
			dataCount = cursor.getCount();
			if (dataCount > 0) {
				cursor.moveToFirst();
				friend.setId(cursor.getString(3));
				friend.setImageUrl(cursor.getString(0));
				friend.setNickname(cursor.getString(2));
				friend.setType(cursor.getInt(1));
				friend.setAppertain(cursor.getString(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return friend;
	}

	/**
	 * 保存朋友列表
	 * 
	 * @param friendList
	 */
	public void insertFriendList(List<FriendBean> friendList) {
		// A null list is ignored; each element is upserted on its own, opening and closing the
		// database every time.
		if (friendList != null) {
			for (FriendBean fb : friendList) {
				updateFriend(fb);
			}
		}
	}

	/**
	 * 获得朋友列表
	 */
	public List<FriendBean> queryAllFriend(int type, String appertain) {

		db =JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());

		Cursor cursor = null;

		List<FriendBean> friendList = new ArrayList<FriendBean>();

		try {
			// A null or empty appertain returns null before any query is run.
			if (TextUtils.isEmpty(appertain)) {
				return null;
			}
			cursor = db.query(FRIEND_TABLE_NAME, selectFriendKeys,
					"type = ? and appertain = ? ", new String[] {
							String.valueOf(type), appertain }, null, null, null);
			// A list is returned only when at least one row matches; no match or a failed query
			// falls through to return null, not an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				FriendBean friend = null;
				do {
					friend = new FriendBean();
					friend.setId(cursor.getString(3));
					friend.setImageUrl(cursor.getString(0));
					friend.setNickname(cursor.getString(2));
					friend.setType(cursor.getInt(1));
					friend.setAppertain(cursor.getString(4));
					friendList.add(friend);
				} while (cursor.moveToNext());
				return friendList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return null;
	}
}
