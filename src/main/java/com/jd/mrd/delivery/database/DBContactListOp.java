/*
 * Keeps contacts in the local SQLite table contact_list, where each row is one staff member as
 * seen by the owner whose staff number is in user_staff_no. Every method opens the database
 * through JDSendApp's db helper into the inherited db field, does its work, and closes the cursor
 * and the database before returning, so no connection is held between calls. Readers build
 * ContactListBean objects from select * rows by fixed column positions. Writers use a transaction,
 * so a batch delete and its inserts are kept or rolled back together.
 */
package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.ContactListBean;

import java.util.ArrayList;

/**
 * 联系人列表操作类
 */
public class DBContactListOp extends BaseDBOper {

	public static final String TABLE_NAME = "contact_list";
	/**
	 * Column names; the idx_ constants below give their positions in CREATE_TABLE_CONTACT_LIST.
	 */
	public static final String id = "id", staffNo = "staff_no", name = "name",
			realName = "real_name", siteName = "site_name",
			roleName = "role_name", phone = "phone", photo = "photo",sig="sig",userStaffNo="user_staff_no";

	/**
	 * Positions of the columns in a select * row, in the order of the create statement: id is 0
	 * and user_staff_no is 9. Adding or reordering a column means updating these and every reader.
	 */
	public static final int idx_id = 0;
	public static final int idx_staffNo = 1;
	public static final int idx_name = 2;
	public static final int idx_realName = 3;
	public static final int idx_siteName = 4;
	public static final int idx_roleName = 5;
	public static final int idx_phone = 6;
	public static final int idx_photo = 7;
	public static final int idx_sig = 8;
	public static final int idx_userStaffNo = 9;

	/**
	 * Only id is a key and nothing makes staff_no unique, so one person can be stored once per
	 * owning user_staff_no, and the append-only insertStaffs can store the same person again.
	 */
	public final static String CREATE_TABLE_CONTACT_LIST = "create table if not exists "
			+ TABLE_NAME
			+ "("
			+ id
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ staffNo
			+ " varchar(50), "
			+ name
			+ " varchar(50), "
			+ realName
			+ " varchar(50), "
			+ siteName
			+ " varchar(50), "
			+ roleName
			+ " varchar(50), "
			+ phone
			+ " varchar(50), "
			+ photo + " text,"+sig+" varchar(50), "+userStaffNo+" varchar(50) )";

	@Override
	public void createTable(SQLiteDatabase db) {
		try {
			// Errors are printed and swallowed, so a failed create is not reported to the caller.
			db.execSQL(CREATE_TABLE_CONTACT_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Upgrading only drops the table and discards its rows; the table exists again only
			// once createTable runs.
			db.execSQL("drop table if exists " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断该人员是否存在本地
	 * 
	 * @return
	 */
	public boolean isStaffExist(String staff_no, String user_staff_no) {
		int count = 0;
		// A null or empty staff number or owner returns false without opening the database.
		if (staff_no != null && !"".equals(staff_no)&&user_staff_no != null && !"".equals(user_staff_no)) {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			
			String sql = "select * from " + TABLE_NAME + " where " + staffNo
					+ " = ? and "+userStaffNo+" = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(staff_no), String.valueOf(user_staff_no)});
			count = cursor.getCount();
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		// Any matching row, duplicates included, gives true.
		return count == 0 ? false : true;
	}

	/**
	 * 判断该人员是否存在本地
	 * 
	 * @return
	 */
	public boolean isStaffExist(String staff_no) {
		int count = 0;
		if (staff_no != null&& !"".equals(staff_no)) {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			
			String sql = "select * from " + TABLE_NAME + " where " + staffNo+" = ? ";
			Cursor cursor = db.rawQuery(sql, new String[]{staff_no});
			count = cursor.getCount();
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		
		return count == 0 ? false : true;
	}
	
	/**
	 * Returns one owner's contacts at one site; the beans carry sig but not userStaffNo. A null
	 * argument becomes the text "null" through String.valueOf, so it matches no NULL column. On an
	 * error the rows read so far are returned.
	 */
	public ArrayList<ContactListBean> queryLocalContactList(String site_name, String user_staff_no) {
		ArrayList<ContactListBean> list = new ArrayList<ContactListBean>();
		db = JDSendApp.getInstance().getDbHelperUtil()
				.openDatabase(JDSendApp.getInstance());
		String sql = "select * from " + TABLE_NAME + " where " + siteName
				+ " = ? and "+ userStaffNo + " = ?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(site_name), String.valueOf(user_staff_no)});
			if (cursor != null && cursor.getCount() != 0) {
				ContactListBean bean;
				cursor.moveToFirst();
				do {
					bean = new ContactListBean();
					bean.setStaffNo(cursor.getString(idx_staffNo));
					bean.setName(cursor.getString(idx_name));
					bean.setRealName(cursor.getString(idx_realName));
					bean.setSiteName(cursor.getString(idx_siteName));
					bean.setRoleName(cursor.getString(idx_roleName));
					bean.setPhone(cursor.getString(idx_phone));
					bean.setPhoto(cursor.getString(idx_photo));
					bean.setSig(cursor.getString(idx_sig));
					list.add(bean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the loop finished or threw, so the cursor and the database are always
			// released.
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return list;
	}
	/**
	 * 获取所有联系人
	 * 
	 * @return
	 */
	public ArrayList<ContactListBean> queryAllContactList() {
		// Reads every row for all owners; these beans are left without sig and userStaffNo.
		ArrayList<ContactListBean> list = new ArrayList<ContactListBean>();
		db = JDSendApp.getInstance().getDbHelperUtil()
				.openDatabase(JDSendApp.getInstance());
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() != 0) {
				ContactListBean bean;
				cursor.moveToFirst();
				do {
					bean = new ContactListBean();
					bean.setStaffNo(cursor.getString(idx_staffNo));
					bean.setName(cursor.getString(idx_name));
					bean.setRealName(cursor.getString(idx_realName));
					bean.setSiteName(cursor.getString(idx_siteName));
					bean.setRoleName(cursor.getString(idx_roleName));
					bean.setPhone(cursor.getString(idx_phone));
					bean.setPhoto(cursor.getString(idx_photo));
					list.add(bean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

		return list;
	}

	/**
	 * 根据自己的工号获取联系人
	 * 
	 * @return
	 */
	public ArrayList<ContactListBean> queryAllContactList(String user_staff_no) {
		// The one reader that copies every column, including sig and userStaffNo, filtered to a
		// single owner.
		ArrayList<ContactListBean> list = new ArrayList<ContactListBean>();
		db = JDSendApp.getInstance().getDbHelperUtil()
				.openDatabase(JDSendApp.getInstance());
		String sql = "select * from " + TABLE_NAME + " where "+userStaffNo+" = ?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(user_staff_no)});
			if (cursor != null && cursor.getCount() != 0) {
				ContactListBean bean;
				cursor.moveToFirst();
				do {
					bean = new ContactListBean();
					bean.setStaffNo(cursor.getString(idx_staffNo));
					bean.setName(cursor.getString(idx_name));
					bean.setRealName(cursor.getString(idx_realName));
					bean.setSiteName(cursor.getString(idx_siteName));
					bean.setRoleName(cursor.getString(idx_roleName));
					bean.setPhone(cursor.getString(idx_phone));
					bean.setPhoto(cursor.getString(idx_photo));
					bean.setSig(cursor.getString(idx_sig));
					bean.setUserStaffNo(cursor.getString(idx_userStaffNo));
					list.add(bean);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

		return list;
	}
	
	/**
	 * 查询对应的人员
	 * 
	 * @param s
	 * @return
	 */
	public ArrayList<ContactListBean> queryContactList(CharSequence s, String user_staff_no) {
		ArrayList<ContactListBean> list = new ArrayList<ContactListBean>();
		// A null search text returns an empty list without opening the database; an empty one
		// gives the pattern '%%', which matches every row of the owner.
		if (s != null) {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			// The name fragment goes into the SQL text rather than being bound, after sqliteEscape
			// doubles its single quotes, so "O'Neil" becomes "O''Neil" and stays inside the quoted
			// literal; only user_staff_no is a bound argument.
			String ncs = sqliteEscape(s.toString());
			String sql = "select * from " + TABLE_NAME + " where "+userStaffNo+" = ? and " + realName
					+ " like '%" + ncs + "%'";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_staff_no)});
			if (cursor != null && cursor.getCount() != 0) {
				ContactListBean bean;
				cursor.moveToFirst();
				do {
					bean = new ContactListBean();
					bean.setStaffNo(cursor.getString(idx_staffNo));
					bean.setName(cursor.getString(idx_name));
					bean.setRealName(cursor.getString(idx_realName));
					bean.setSiteName(cursor.getString(idx_siteName));
					bean.setRoleName(cursor.getString(idx_roleName));
					bean.setPhone(cursor.getString(idx_phone));
					bean.setPhoto(cursor.getString(idx_photo));
					bean.setSig(cursor.getString(idx_sig));
					bean.setUserStaffNo(cursor.getString(idx_userStaffNo));
					list.add(bean);
				} while (cursor.moveToNext());
				closeCursor(cursor);
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			} else {
				closeCursor(cursor);
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
		return list;
	}

	/**
	 * 查询对应的人员
	 * 
	 * @param s
	 * @return
	 */
	public ArrayList<ContactListBean> queryContactList(CharSequence s) {
		// Searches across all owners; the beans get userStaffNo but no sig.
		ArrayList<ContactListBean> list = new ArrayList<ContactListBean>();
		if (s != null) {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String sql = "select * from " + TABLE_NAME + " where " + realName
					+ " like ?";
			// Here the fragment is bound, wrapped as %fragment%, so a search for "王" uses the
			// pattern %王%; a % or _ in the search text still acts as a wildcard.
			Cursor cursor = db.rawQuery(sql, new String[]{"%" + s + "%"});
			if (cursor.getCount() != 0) {
				ContactListBean bean;
				cursor.moveToFirst();

				cursor.moveToFirst();
				do {
					bean = new ContactListBean();
					bean.setStaffNo(cursor.getString(idx_staffNo));
					bean.setName(cursor.getString(idx_name));
					bean.setRealName(cursor.getString(idx_realName));
					bean.setSiteName(cursor.getString(idx_siteName));
					bean.setRoleName(cursor.getString(idx_roleName));
					bean.setPhone(cursor.getString(idx_phone));
					bean.setPhoto(cursor.getString(idx_photo));
					bean.setUserStaffNo(cursor.getString(idx_userStaffNo));
					list.add(bean);
				} while (cursor.moveToNext());
				closeCursor(cursor);
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			} else {
				closeCursor(cursor);
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
		return list;
	}



	/**
	 * 批量插入
	 * 
	 * @param list
	 * @return
	 */
	public long insertStaffs(ArrayList<ContactListBean> list,String site_name) {
		// Returns -1 for a null or empty list; otherwise it returns the number of insert calls
		// made. The result of db.insert is not checked, so a row that failed to insert still
		// counts.
		long id = 0;
		if (list == null || list.size() == 0)
			return -1;

		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			db.beginTransaction();
			// With no site name nothing is deleted or inserted, the empty transaction commits, and
			// 0 is returned.
			if (list.size() > 0 && site_name!=null&&!"".equals(site_name)) {
				//先删除本网点人员
				String where = siteName+"=?";
				String[] whereArgs = {String.valueOf(site_name)};
				// Deletes the site's rows for every user_staff_no before the new ones go in; the
				// new rows take each bean's own site name, not site_name.
				db.delete(TABLE_NAME, where, whereArgs);
				
				for (int i = 0; i < list.size(); i++) {
					ContactListBean bean = list.get(i);
					ContentValues contentValue = new ContentValues();
					contentValue.put(staffNo, bean.getStaffNo());
					contentValue.put(name, bean.getName());
					contentValue.put(realName, bean.getRealName());
					contentValue.put(siteName, bean.getSiteName());
					contentValue.put(roleName, bean.getRoleName());
					contentValue.put(phone, bean.getPhone());
					contentValue.put(photo, bean.getPhoto());
					contentValue.put(sig, bean.getSig());
					contentValue.put(userStaffNo, bean.getUserStaffNo());
					db.insert(TABLE_NAME, null, contentValue);
					id++;
				}
			}
			// Reached only when nothing threw, so endTransaction commits. Otherwise it rolls back
			// the delete and all inserts, while id still reports the attempts: an exception on the
			// third bean returns 2 with nothing saved.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
		return id;
	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 * @return
	 */
	public long insertStaffs(ArrayList<ContactListBean> list) {
		// Appends without deleting first, so contacts already stored are added again; -1 means
		// null or empty input.
		long id = 0;
		if (list == null || list.size() == 0)
			return -1;

		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			db.beginTransaction();
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ContactListBean bean = list.get(i);
					ContentValues contentValue = new ContentValues();
					contentValue.put(staffNo, bean.getStaffNo());
					contentValue.put(name, bean.getName());
					contentValue.put(realName, bean.getRealName());
					contentValue.put(siteName, bean.getSiteName());
					contentValue.put(roleName, bean.getRoleName());
					contentValue.put(phone, bean.getPhone());
					contentValue.put(photo, bean.getPhoto());
					contentValue.put(sig, bean.getSig());
					contentValue.put(userStaffNo, bean.getUserStaffNo());
					db.insert(TABLE_NAME, null, contentValue);
					id++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
		return id;
	}
	

	/**
	 * Puts a '/' before LIKE special characters, replacing '/' first so the slashes added by later
	 * steps are not doubled again. For example, "a_b%" becomes "a/_b/%", and single quotes are
	 * doubled so "it's" becomes "it''s".
	 */
	public static String sqliteEscape(String keyWord) {
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "''");
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("&", "/&");
		keyWord = keyWord.replace("_", "/_");
		keyWord = keyWord.replace("(", "/(");
		keyWord = keyWord.replace(")", "/)");
		return keyWord;
	}

	/**
	 * 删除好友
	 * 
	 * @param staff_no
	 * @return
	 */
	public boolean deleteFriend(String staff_no, String user_staff_no) {

		// Returns true whenever no exception occurs, even if no row matched the staff number and
		// owner.
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			db.beginTransaction();
			String sql = "delete from " + TABLE_NAME + " where " + staffNo
					+ " = ? and "+userStaffNo+" = ?";
			db.execSQL(sql, new Object[]{String.valueOf(staff_no), String.valueOf(user_staff_no)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs and ends the transaction without it being marked
			// successful, so the delete is rolled back before false is returned.
			return false;
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
		return true;
	}
	
	
	
}
