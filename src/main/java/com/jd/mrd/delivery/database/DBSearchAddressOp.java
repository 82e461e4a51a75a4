/*
 * Keeps each user's saved search addresses in the searchAddress table, each with a count of
 * matching waybills. A single shared instance comes from getInstance. insertAddressTask stores a
 * new address with a count taken from DBOrderContactOp, insertMatchAddress bumps the count of each
 * saved address whose keywords occur in a new address, clearCount resets the counts, and
 * getAllAddressList and delDeliverInfo read and delete rows. Except for insertAddressTask, which
 * takes the login name as a parameter, rows are scoped by the current user's name from JDSendApp,
 * and each method opens and closes the database around its own work.
 */
package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.SearchAddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址查询的数据库
 */
public class DBSearchAddressOp extends BaseDBOper {

	public static final String TABNAME = "searchAddress";

	/**
	 * addressName 地址名称 ordCount 地址包含的运单个数 loginname 用户erp名
	 */
	public static final String CREATE_TABLE_ORDER_ADDRESS = "create table if not exists searchAddress("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "addressName varchar(100) , " 
			+ "ordCount INTEGER , "
			+ "loginname varchar(50) )";

	/**
	 * Lazily created shared instance; getInstance is synchronized so concurrent first calls still
	 * build one object.
	 */
	private static DBSearchAddressOp instance;

	@Override
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_ORDER_ADDRESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drops the table without recreating it in this method, discarding every user's saved
			// addresses.
			db.execSQL("drop table if exists " + TABNAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized DBSearchAddressOp getInstance() {

		if (instance == null) instance = new DBSearchAddressOp();
		return instance;
	}

	public SearchAddressBean insertAddressTask(String address,
			DBOrderContactOp orderCon, String loginname) {

		db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
		SearchAddressBean newAddress = null;
		try {
			// The stored ordCount is whatever searchByAddress returns for this login name and
			// address.
			int count = orderCon.searchByAddress(loginname, address);
			ContentValues contentValue = new ContentValues();
			contentValue.put("addressName", address);
			contentValue.put("ordCount", count);
			contentValue.put("loginname", loginname);
			db.insert(TABNAME, null, contentValue);
			newAddress = new SearchAddressBean();
			newAddress.setAddressName(address);
			newAddress.setOrdCount(count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		// Null when an exception occurs before the bean is built; the returned bean carries only
		// the name and count, not a row id or login name.
		return newAddress;
	}

	/**
	 * 新地址包含已保存地址的某个关键词时，该地址的运单个数加一
	 * 
	 * @param newAddress
	 */
	public void insertMatchAddress(String newAddress) {
		List<SearchAddressBean> addressList = getAllAddressList();
		if (addressList == null || addressList.isEmpty()) {
			return;
		}
		for (int i = 0; i < addressList.size(); i++) {
			SearchAddressBean address = addressList.get(i);
			String tempAddress=address.getAddressName();
			   // Splits the saved name into keywords on ASCII and full-width commas and semicolons
			   // as well as spaces; adjacent separators give empty pieces, which the isEmpty check
			   // skips. Example: a saved name "a,b" gives the keywords a and b, so a new address
			   // containing b raises that count by one.
			   String arr[] = tempAddress.replace(",", " ").replace(";", " ").replace("，", " ").replace("；", " ").split(" ");
	            for (int j = 0; j < arr.length; j++) {
	            	if (!TextUtils.isEmpty(arr[j])&&newAddress.contains(arr[j])) {
	            	
	            			address.setOrdCount(address.getOrdCount() + 1);
	            			updataCount(address);
	            			// The break makes each saved address count at most once per new
	            			// address, however many of its keywords match.
	            			break;
	            	}
	            		
	            	
				}
		}

	}

	/**
	 * Writes the bean's ordCount to every row of the current user with that address name, so rows
	 * sharing a name all get the same count.
	 */
	private void updataCount(SearchAddressBean newAddress) {
	
			db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
			ContentValues values = new ContentValues();
			values.put("ordCount", newAddress.getOrdCount());
			String whereClause = "loginname=? and addressName=?";
			String[] whereArgs = { JDSendApp.getInstance().getUserInfo().getName(),
					newAddress.getAddressName() };
			try {
				db.update(TABNAME, values, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		
	}

	/**
	 * Sets ordCount to 0 on all of the current user's rows, keeping the addresses themselves.
	 */
	public void clearCount() {
		try {
			db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
			ContentValues values = new ContentValues();
			values.put("ordCount", 0);
			String whereClause = "loginname=? ";
			String[] whereArgs = { JDSendApp.getInstance().getUserInfo().getName() };
			db.update(TABNAME, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

	}

	public ArrayList<SearchAddressBean> getAllAddressList() {
		ArrayList<SearchAddressBean> deliverInfoBeans = new ArrayList<SearchAddressBean>();
		Cursor cursor = null;
		try{
			db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
			cursor = db.query(TABNAME, null, "loginname = ?",
					new String[] { JDSendApp.getInstance().getUserInfo().getName() }, null,
					null, null);
			// No rows gives an empty list, not null.
			if (cursor == null || cursor.getCount() == 0) {
				return deliverInfoBeans;
			}
			cursor.moveToFirst();
			
			do {
				SearchAddressBean deliverInfoBean = new SearchAddressBean();
				// Only the name and count are copied; the row id and login name stay unset on the
				// bean.
				deliverInfoBean.setAddressName(cursor.getString(cursor
						.getColumnIndex("addressName")));
				deliverInfoBean.setOrdCount(cursor.getInt(cursor
						.getColumnIndex("ordCount")));
				deliverInfoBeans.add(deliverInfoBean);
				
			} while (cursor.moveToNext());
			
		}catch(Exception e){
			// 出错时返回已读取的部分
		}finally{
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		
		
		return deliverInfoBeans;
	}

	/**
	 * Deletes the current user's rows with this address name. Returns true only if at least one
	 * row is removed.
	 */
	public boolean delDeliverInfo(SearchAddressBean li) {
		// Stays false when li is null or the delete throws.
		boolean flag = false;

		if (li != null) {
			try {
				db = JDSendApp.getInstance().getDbHelperUtil()
						.openDatabase(JDSendApp.getInstance());
				int num = db.delete(TABNAME, "loginname = ? and addressName = ?",
						new String[] { JDSendApp.getInstance().getUserInfo().getName(),
								li.getAddressName() });
				if (num > 0) {
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
		return flag;
	}

}
