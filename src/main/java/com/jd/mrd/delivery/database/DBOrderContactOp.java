/*
 * Keeps a per-login SQLite table of delivery contacts, one row per waybill code, holding the
 * receiver name, pinyin forms, address, masked address, mobile, coordinates, distance from the
 * last stored location, status and creation time. Rows arrive as beans or received messages
 * through the insert methods, which skip waybill codes already present and compute distance from
 * location strings kept in shared preferences. Listing and search methods run grouped queries that
 * merge rows for the same receiver, map each cursor row into an OrderContactBean by fixed column
 * index, then pass the list through removeUselessData, which asks DBUploadTaskOp about upload
 * status, to drop rows superseded by a status-0 row for the same receiver. Query and write methods
 * open the database through the application helper, assign the inherited db field and close it in
 * a finally block, so all calls share that one field.
 */
package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.entity.TouchOpBean;
import com.jd.mrd.delivery.entity.TouchReceiveMsg;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.MapHelp;
import com.jd.mrd.delivery.util.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access for orderContact built on BaseDBOper, from which the db field and closeCursor used
 * throughout are inherited.
 */
public class DBOrderContactOp extends BaseDBOper {
	/**
	 * Used only by removeUselessData, to look up the upload-task status of a waybill code before a
	 * row is discarded.
	 */
	private DBUploadTaskOp uploadTaskOp;
	public static final String id = "id";

	public static final String receiveName = "receiveName";
	public static final String nameAllPinyin = "nameAllPinyin";
	public static final String nameFirstLetter = "nameFirstLetter";

	public static final String receiveAddress = "receiveAddress";
	public static final String receiveMobile = "receiveMobile";
	public static final String deliveryId = "deliveryId";
	public static final String orderId = "orderId";
	/**
	 * This name and the next end in a space; because ContentValues keys by string, a later put
	 * with the same constant replaces an earlier one, which insertOrderContact relies on for
	 * distance.
	 */
	public static final String distance = "distance ";
	public static final String dialCount = "dialCount ";
	public static final String nameAllPinyinIdxs = "nameAllPinyinIdxs";
	public static final String opeUserId = "opeUserId";
	public static final String orderStatus = "orderStatus";
	public static final String addrlat = "addrlat";
	public static final String addrlng = "addrlng";
	public static final String finalFourDeliveryId = "finalFourDeliveryId";
	public static final String secretAddress = "secretAddress";
	public static final String waybillSign = "waybillSign";

	/**
	 * Listing, search and count reads filter on this column with the current user's name from
	 * JDSendApp, so contacts stay separate per login; the insert existence check, status update
	 * and delete-by-status methods do not.
	 */
	public static final String loginname = "loginname";
	public static final String createTime = "createTime";
	public static final String createTimeDate = "createTimeDate";

	/**
	 * No table column has this name; reads use idx_repeate, which points at the repeatCount alias
	 * that the grouped queries compute.
	 */
	public static final String repeate = "repeate";

	/**
	 * Holds the last known location as the strings locationLatitude and locationLongitude; a
	 * missing value defaults to "0", which the distance code treats as having no location.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Column positions for Cursor getters. Positions 0 to 16 match both the table definition and
	 * the projection of the grouped queries; from 17 on they follow the grouped projection
	 * (loginname, createTime, createTimeDate, repeatCount, waybillSign), while the table itself
	 * puts waybillSign at 17 and shifts the last three by one. Methods that read select * results
	 * use positions up to 16 only.
	 */
	public static final int idx_id = 0;
	public static final int idx_receiveName = 1;
	public static final int idx_nameAllPinyin = 2;
	public static final int idx_nameFirstLetter = 3;
	public static final int idx_receiveAddress = 4;
	public static final int idx_receiveMobile = 5;
	public static final int idx_deliveryId = 6;
	public static final int idx_orderId = 7;
	public static final int idx_distance = 8;
	public static final int idx_dialCount = 9;
	public static final int idx_nameAllPinyinIdxs = 10;
	public static final int idx_opeUserId = 11;
	public static final int idx_orderStatus = 12;
	public static final int idx_addrlat = 13;
	public static final int idx_addrlng = 14;
	public static final int idx_finalFourDeliveryId = 15;
	public static final int idx_secretAddress = 16;
	public static final int idx_loginname = 17;
	public static final int idx_createTime = 18;
	public static final int idx_createTimeDate = 19;
	public static final int idx_repeate = 20;
	public static final int idx_waybillSign = 21;

	/**
	 * id autoincrements; name, pinyin, initials, address, mobile and deliveryId are not null, and
	 * "if not exists" makes repeated creation harmless. createTime is declared LONG and holds the
	 * parsed creation time that delTwoDaysData, searchOldDelivery and searchByAddress compare
	 * against.
	 */
	public static final String CREATE_TABLE_ORDER_CONTACT = "create table if not exists "
			+ getTableName()
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,receiveName varchar(20) not null, nameAllPinyin varchar(50) not null, nameFirstLetter varchar(20) not null, receiveAddress text not null, receiveMobile varchar(15) not null, deliveryId varchar(50) not null, orderId varchar(50), distance  INTEGER , dialCount  INTEGER ,nameAllPinyinIdxs varchar(50),  opeUserId varchar(50),  orderStatus INTEGER,  addrlat varchar(50),  addrlng varchar(50),  finalFourDeliveryId varchar(50),  secretAddress varchar(50),  waybillSign INTEGER, loginname varchar(50),  createTime LONG, createTimeDate varchar(50) )";

	@Override
	public void createTable(SQLiteDatabase db) {
		// Errors are printed and not rethrown, so the caller gets no signal that creation failed.
		try {
			db.execSQL(CREATE_TABLE_ORDER_CONTACT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Whatever the versions, upgrading only drops the table and all stored contacts; nothing
		// in this method recreates it.
		try {
			db.execSQL("drop table if exists " + getTableName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so that CREATE_TABLE_ORDER_CONTACT can call it while the class initialises.
	 */
	public static String getTableName() {
		return "orderContact";
	}

	/**
	 * ctx goes only to DBUploadTaskOp; database access itself goes through the JDSendApp
	 * singleton.
	 */
	public DBOrderContactOp(Context ctx) {
		sharedPreferences = SharePreUtil.getJdSharedPreferences();
		uploadTaskOp = new DBUploadTaskOp(ctx);
	}

	/**
	 * Finds the current login's contacts whose name, full pinyin, initials, masked address or
	 * last-four waybill digits contain the keyword, or whose whole waybill code equals it. Rows
	 * are merged as in readAllOrderContact and sorted by distance; superseded rows found by
	 * removeUselessData leave the returned list but, unlike the other listings, stay in the table.
	 * On an exception the beans mapped so far are returned.
	 */
	public ArrayList<OrderContactBean> searchByKeyword(String keyWord) {
		Cursor cursor = null;
		ArrayList<OrderContactBean> arrOrderBean = new ArrayList<OrderContactBean>();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			// Fourteen arguments, seven for each half of the union in placeholder order: login
			// name, five LIKE patterns wrapping the keyword in percent signs, then the bare
			// keyword for the exact deliveryId match. A keyword containing % or _ acts as a LIKE
			// wildcard.
			String[] args = new String[] {
					JDSendApp.getInstance().getUserInfo().getName(),
					"%" + keyWord + "%", "%" + keyWord + "%",
					"%" + keyWord + "%", "%" + keyWord + "%",
					"%" + keyWord + "%", keyWord,
					JDSendApp.getInstance().getUserInfo().getName(),
					"%" + keyWord + "%", "%" + keyWord + "%",
					"%" + keyWord + "%", "%" + keyWord + "%",
					"%" + keyWord + "%", keyWord };

			// Rows with waybillSign other than 2 are grouped by name, masked address, mobile,
			// status and waybillSign; GROUP_CONCAT joins the group's last-four digits with commas
			// and count(1) becomes repeatCount. HAVING keeps single rows and multi-row status-0
			// groups, so groups of several rows with a non-zero status are dropped entirely. Rows
			// with waybillSign 2 also group by id, so each is its own group of one. Two status-0
			// rows for one receiver with last-four 1234 and 5678 come back as one row with
			// 1234,5678 and repeatCount 2; SQLite fills the other columns from one row of the
			// group.
			String sql = "select * from (  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress, receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng,  GROUP_CONCAT(finalFourDeliveryId) finalFourDeliveryId, secretAddress,  loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign from "
					+ getTableName()
					+ " where (loginname = ? and waybillSign != 2 and ((receiveName like ? or nameAllPinyin like ?  or nameFirstLetter like ? or secretAddress like ? or finalFourDeliveryId like ? )  or deliveryId = ? ))  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) union all  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress, receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng,  finalFourDeliveryId finalFourDeliveryId, secretAddress,  loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign from "
					+ getTableName()
					+ " where (loginname = ? and waybillSign = 2 and ((receiveName like ? or nameAllPinyin like ?  or nameFirstLetter like ? or secretAddress like ? or finalFourDeliveryId like ? )  or deliveryId = ? ))  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign, id  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) ) order by distance";

			cursor = db.rawQuery(sql, args);
			// An empty result returns the empty list at once; the finally block still closes the
			// cursor and the database.
			int cnt = cursor.getCount();
			if (cnt == 0) {
				return arrOrderBean;
			}
			cursor.moveToFirst();
			do {

				OrderContactBean ocb = new OrderContactBean();
				// In a do-while, continue jumps to the moveToNext condition, so a row without a
				// receiver name is skipped and the cursor still advances.
				if (cursor.getString(idx_receiveName) == null) {
					continue;
				}
				ocb.setReceiveName(cursor.getString(idx_receiveName));
				ocb.setNameAllPinyin(cursor.getString(idx_nameAllPinyin));
				ocb.setNameFirstLetter(cursor.getString(idx_nameFirstLetter));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setReceiveAddress(cursor.getString(idx_receiveAddress));
				ocb.setReceiveMobile(cursor.getString(idx_receiveMobile));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setDistance(cursor.getInt(idx_distance));
				ocb.setDialCount(cursor.getInt(idx_dialCount));
				ocb.setNameAllPinyinSplit(cursor
						.getString(idx_nameAllPinyinIdxs));
				ocb.setLat(cursor.getString(idx_addrlat));
				ocb.setLng(cursor.getString(idx_addrlng));
				ocb.setSecretAddress(cursor.getString(idx_secretAddress));
				ocb.setFinalFourDeliveryId(cursor
						.getString(idx_finalFourDeliveryId));
				ocb.setRepeate(cursor.getInt(idx_repeate));
				ocb.setWaybillSign(cursor.getInt(idx_waybillSign));
				ocb.setOrderStaus(cursor.getInt(idx_orderStatus));

				arrOrderBean.add(ocb);
			} while (cursor.moveToNext());
			// removeUselessData compares every bean with every other one, so it runs only after
			// the whole cursor has been read; it returns a list, possibly empty.
			ArrayList<OrderContactBean> arrDel = removeUselessData(arrOrderBean);

			if (arrDel != null) {
				arrOrderBean.remove(arrDel);
				// removeAll drops the superseded beans, matching by OrderContactBean.equals; the
				// table is not changed here.
				arrOrderBean.removeAll(arrDel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return arrOrderBean;
	}

	/**
	 * Returns every row of the current login whose last-four waybill digits equal delivery
	 * exactly, one bean per row, with no grouping, merging or removal; waybillSign and repeate are
	 * not filled in.
	 */
	public ArrayList<OrderContactBean> searchByDelivery(String delivery) {
		Cursor cursor = null;
		ArrayList<OrderContactBean> arrOrderBean = new ArrayList<OrderContactBean>();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String[] args = new String[] { delivery,
					JDSendApp.getInstance().getUserInfo().getName() };

			// select * returns the table's own column order, which agrees with the idx constants
			// only up to secretAddress at 16, the last position read here.
			String sql = "select * from " + getTableName() + " where ("
					+ finalFourDeliveryId + " = ? and " + loginname
					+ " = ?) ";

			cursor = db.rawQuery(sql, args);
			int cnt = cursor.getCount();
			if (cnt == 0) {
				return arrOrderBean;
			}
			cursor.moveToFirst();
			do {
				OrderContactBean ocb = new OrderContactBean();
				ocb.setReceiveName(cursor.getString(idx_receiveName));
				ocb.setNameAllPinyin(cursor.getString(idx_nameAllPinyin));
				ocb.setNameFirstLetter(cursor.getString(idx_nameFirstLetter));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setReceiveAddress(cursor.getString(idx_receiveAddress));
				ocb.setReceiveMobile(cursor.getString(idx_receiveMobile));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setDistance(cursor.getInt(idx_distance));
				ocb.setDialCount(cursor.getInt(idx_dialCount));
				ocb.setNameAllPinyinSplit(cursor
						.getString(idx_nameAllPinyinIdxs));
				ocb.setLat(cursor.getString(idx_addrlat));
				ocb.setLng(cursor.getString(idx_addrlng));
				ocb.setOrderStaus(cursor.getInt(idx_orderStatus));

				ocb.setSecretAddress(cursor.getString(idx_secretAddress));
				ocb.setFinalFourDeliveryId(cursor
						.getString(idx_finalFourDeliveryId));

				arrOrderBean.add(ocb);
			} while (cursor.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return arrOrderBean;
	}

	/**
	 * Looks up the current login's row for a full waybill code. A new empty bean, never null,
	 * comes back when nothing matches or an exception occurs, so callers must test its fields;
	 * when several rows match, the loop overwrites the same bean and the last row's values win.
	 */
	public OrderContactBean searchByDeliveryId(String delivery) {
		Cursor cursor = null;
		OrderContactBean orderBean = new OrderContactBean();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String[] args = new String[] { delivery,
					JDSendApp.getInstance().getUserInfo().getName() };

			String sql = "select * from " + getTableName() + " where ("
					+ deliveryId + " = ? and " + loginname
					+ " = ?) ";

			cursor = db.rawQuery(sql, args);
			int cnt = cursor.getCount();
			if (cnt == 0) {
				return orderBean;
			}
			cursor.moveToFirst();
			do {
				orderBean.setReceiveName(cursor.getString(idx_receiveName));
				orderBean
						.setNameAllPinyin(cursor.getString(idx_nameAllPinyin));
				orderBean.setNameFirstLetter(cursor
						.getString(idx_nameFirstLetter));
				orderBean.setDeliveryId(cursor.getString(idx_deliveryId));
				orderBean
						.setReceiveAddress(cursor.getString(idx_receiveAddress));
				orderBean
						.setReceiveMobile(cursor.getString(idx_receiveMobile));
				orderBean.setDeliveryId(cursor.getString(idx_deliveryId));
				orderBean.setDistance(cursor.getInt(idx_distance));
				orderBean.setDialCount(cursor.getInt(idx_dialCount));
				orderBean.setNameAllPinyinSplit(cursor
						.getString(idx_nameAllPinyinIdxs));
				orderBean.setLat(cursor.getString(idx_addrlat));
				orderBean.setLng(cursor.getString(idx_addrlng));
				orderBean.setOrderStaus(cursor.getInt(idx_orderStatus));

				orderBean.setSecretAddress(cursor
						.getString(idx_secretAddress));
				orderBean.setFinalFourDeliveryId(cursor
						.getString(idx_finalFourDeliveryId));

			} while (cursor.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return orderBean;
	}

	/**
	 * Lists every row of the current login, one bean per row, with no grouping or removal and with
	 * opeUserId filled in; upateAllDistance uses it to recompute distances.
	 */
	public ArrayList<OrderContactBean> readAllOrderContactNoConcat() {
		Cursor cursor = null;
		ArrayList<OrderContactBean> arrOrderBean = new ArrayList<OrderContactBean>();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String[] args = new String[] { JDSendApp.getInstance()
					.getUserInfo().getName() };

			String sql = "select * " + "\tfrom " + getTableName() + " where ("
					+ loginname + " = ?) ";

			cursor = db.rawQuery(sql, args);
			int cnt = cursor.getCount();
			if (cnt == 0) {
				return arrOrderBean;
			}
			cursor.moveToFirst();
			do {

				OrderContactBean ocb = new OrderContactBean();
				ocb.setReceiveName(cursor.getString(idx_receiveName));
				ocb.setNameAllPinyin(cursor.getString(idx_nameAllPinyin));
				ocb.setNameFirstLetter(cursor.getString(idx_nameFirstLetter));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setReceiveAddress(cursor.getString(idx_receiveAddress));
				ocb.setReceiveMobile(cursor.getString(idx_receiveMobile));
				ocb.setDistance(cursor.getInt(idx_distance));
				ocb.setDialCount(cursor.getInt(idx_dialCount));
				ocb.setNameAllPinyinSplit(cursor
						.getString(idx_nameAllPinyinIdxs));
				ocb.setOpeUserId(cursor.getString(idx_opeUserId));
				ocb.setOrderStaus(cursor.getInt(idx_orderStatus));
				ocb.setLat(cursor.getString(idx_addrlat));
				ocb.setLng(cursor.getString(idx_addrlng));
				ocb.setSecretAddress(cursor.getString(idx_secretAddress));
				ocb.setFinalFourDeliveryId(cursor
						.getString(idx_finalFourDeliveryId));
				arrOrderBean.add(ocb);
			} while (cursor.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return arrOrderBean;
	}

	/**
	 * Full listing for the current login, merged by receiver as in searchByKeyword but without a
	 * keyword and sorted by distance. Superseded rows are removed from the result and also deleted
	 * from the table through deleteInvalId, so calling this changes stored data.
	 */
	public ArrayList<OrderContactBean> readAllOrderContact() {
		Cursor cursor = null;
		ArrayList<OrderContactBean> arrOrderBean = new ArrayList<OrderContactBean>();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			// One login-name argument for each half of the union.
			String[] args = new String[] {
					JDSendApp.getInstance().getUserInfo().getName(),
					JDSendApp.getInstance().getUserInfo().getName() };

			String sql = "select * from (  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress,  receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng, GROUP_CONCAT(finalFourDeliveryId) finalFourDeliveryId,  secretAddress, loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign  from "
					+ getTableName()
					+ " where (loginname = ? and waybillSign != 2)  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) union all  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress,  receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng, finalFourDeliveryId finalFourDeliveryId,  secretAddress, loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign  from "
					+ getTableName()
					+ " where (loginname = ? and waybillSign = 2)  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign, id  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) ) order by distance";

			cursor = db.rawQuery(sql, args); 
			int cnt = cursor.getCount();
			if (cnt == 0) {
				return arrOrderBean;
			}
			cursor.moveToFirst();
			do {

				OrderContactBean ocb = new OrderContactBean();
				ocb.setReceiveName(cursor.getString(idx_receiveName));
				ocb.setNameAllPinyin(cursor.getString(idx_nameAllPinyin));
				ocb.setNameFirstLetter(cursor.getString(idx_nameFirstLetter));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setReceiveAddress(cursor.getString(idx_receiveAddress));
				ocb.setReceiveMobile(cursor.getString(idx_receiveMobile));
				ocb.setDistance(cursor.getInt(idx_distance));
				ocb.setDialCount(cursor.getInt(idx_dialCount));
				ocb.setNameAllPinyinSplit(cursor
						.getString(idx_nameAllPinyinIdxs));
				ocb.setOpeUserId(cursor.getString(idx_opeUserId));
				ocb.setOrderStaus(cursor.getInt(idx_orderStatus));
				ocb.setLat(cursor.getString(idx_addrlat));
				ocb.setLng(cursor.getString(idx_addrlng));
				ocb.setSecretAddress(cursor.getString(idx_secretAddress));
				ocb.setFinalFourDeliveryId(cursor
						.getString(idx_finalFourDeliveryId));
				// createTime and createTimeDate come from positions 18 and 19 of the grouped
				// projection, and repeate receives repeatCount.
				ocb.setCreateTime(cursor.getString(idx_createTime));
				ocb.setCreateTimeDate(cursor.getString(idx_createTimeDate));
				ocb.setRepeate(cursor.getInt(idx_repeate));
				ocb.setWaybillSign(cursor.getInt(idx_waybillSign));
				arrOrderBean.add(ocb);
			} while (cursor.moveToNext());
			ArrayList<OrderContactBean> arrDel = removeUselessData(arrOrderBean);

			ArrayList<String> desIds = new ArrayList<String>();
			// Each superseded bean leaves the list and its waybill code is collected, so all of
			// them can be deleted in one transaction by deleteInvalId.
			for (int i = 0; i < arrDel.size(); i++) {
				OrderContactBean oc = arrDel.get(i);
				if (oc != null) {
					arrOrderBean.remove(oc);
					desIds.add(oc.getDeliveryId());
				}
			}
			deleteInvalId(desIds.toArray(new String[desIds.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return arrOrderBean;
	}


	/**
	 * Address search for the current login: the keyword is split into terms and a row matches when
	 * its masked address contains any of them. An empty keyword, or one made only of separators,
	 * falls back to the unfiltered grouped listing. Superseded rows leave the result and are
	 * deleted from the table, as in readAllOrderContact.
	 */
	public ArrayList<OrderContactBean> searchByKeyAddressWord(String keyWord) {
		Cursor cursor = null;
		ArrayList<OrderContactBean> arrOrderBean = new ArrayList<OrderContactBean>();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			// Arguments for the fallback query, the login name once per half of the union;
			// replaced below when terms exist.
			String[] args = new String[] {
					JDSendApp.getInstance().getUserInfo().getName(),
					JDSendApp.getInstance().getUserInfo().getName() };
			String sql = "";

			if (!TextUtils.isEmpty(keyWord)){
                // ASCII and full-width commas and semicolons become spaces, so a,b;c splits into
                // three terms; runs of separators yield empty strings that the loop below skips.
                keyWord = keyWord.replace(",", " ").replace(";", " ");
				keyWord = keyWord.replace("，", " ").replace("；", " ");

				String[] addressArray = keyWord.split(" ");
				// A keyword made only of separators splits into an empty array, since split drops
				// trailing empty strings; sql then stays empty and the fallback query runs.
				if (addressArray.length > 0) {
					StringBuilder condition = new StringBuilder();
					ArrayList<String> likeArgs = new ArrayList<String>();

					for (int i = 0; i < addressArray.length; i++) {
						if ( ! TextUtils.isEmpty(addressArray[i]) ) {
							// Terms are joined with or, so each extra term widens the match and
							// adds one percent-wrapped argument; for terms a and b the condition
							// is secretAddress like ? or secretAddress like ? with %a% and %b%.
							if (condition.length() > 0) {
								condition.append(" or ").append(secretAddress).append(" like ?");
							} else {
								condition.append(secretAddress).append(" like ?");
							}
							likeArgs.add("%" + addressArray[i] + "%");
						}
					}
					if (condition.length() > 0) {

						// Same merge as the other listings but without the outer select, so the
						// trailing order by sorts the whole union. The condition appears in both
						// halves, which is why likeArgs is added twice below.
						sql = " select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress, receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng,  GROUP_CONCAT(finalFourDeliveryId) finalFourDeliveryId, secretAddress,  loginname, createTime,createTimeDate, count(1) repeatCount ,waybillSign from "
								+ getTableName() + " where (loginname = ? and waybillSign != 2 and (" + condition.toString()
								+ ")) group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign  having  ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) union all  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress,  receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng, finalFourDeliveryId finalFourDeliveryId,  secretAddress, loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign from "
								+ getTableName() + " where (loginname = ? and waybillSign = 2 and (" + condition.toString()
								+ "))  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign, id  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) )  order by distance";

						// placeholders: login name and address terms, once for each half of the union
						ArrayList<String> argList = new ArrayList<String>();
						argList.add(JDSendApp.getInstance().getUserInfo().getName());
						argList.addAll(likeArgs);
						argList.add(JDSendApp.getInstance().getUserInfo().getName());
						argList.addAll(likeArgs);
						args = argList.toArray(new String[argList.size()]);
					}
				}
			}

			// sql is still empty when the keyword was empty or gave no terms; the two-argument
			// default args match this query.
			if (sql.trim().length() <= 0) {
				sql = "select * from (  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress,  receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng, GROUP_CONCAT(finalFourDeliveryId) finalFourDeliveryId,  secretAddress, loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign  from "
						+ getTableName()
						+ " where (loginname = ? and waybillSign != 2)  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) union all  select id, receiveName, nameAllPinyin, nameFirstLetter, receiveAddress,  receiveMobile, deliveryId, orderId, distance, dialCount,  nameAllPinyinIdxs, opeUserId, orderStatus, addrlat, addrlng, finalFourDeliveryId finalFourDeliveryId,  secretAddress, loginname, createTime,createTimeDate, count(1) repeatCount,waybillSign  from "
						+ getTableName()
						+ " where (loginname = ? and waybillSign = 2)  group by receiveName, secretAddress, receiveMobile, orderStatus, waybillSign, id  having ((orderStatus = 0 and repeatCount > 1) or (repeatCount = 1) ) ) order by distance";
			}

			cursor = db.rawQuery(sql, args);
			int cnt = 0;
			// When rawQuery gives no cursor, cnt stays 0 and the empty list is returned.
			if (cursor != null) {
				cnt = cursor.getCount();
			}
			if (cnt == 0) {
				return arrOrderBean;
			}
			cursor.moveToFirst();
			do {

				OrderContactBean ocb = new OrderContactBean();
				if (cursor.getString(idx_receiveName) == null) {
					continue;
				}
				ocb.setReceiveName(cursor.getString(idx_receiveName));
				ocb.setNameAllPinyin(cursor.getString(idx_nameAllPinyin));
				ocb.setNameFirstLetter(cursor.getString(idx_nameFirstLetter));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setReceiveAddress(cursor.getString(idx_receiveAddress));
				ocb.setReceiveMobile(cursor.getString(idx_receiveMobile));
				ocb.setDeliveryId(cursor.getString(idx_deliveryId));
				ocb.setDistance(cursor.getInt(idx_distance));
				ocb.setDialCount(cursor.getInt(idx_dialCount));
				ocb.setNameAllPinyinSplit(cursor
						.getString(idx_nameAllPinyinIdxs));
				ocb.setLat(cursor.getString(idx_addrlat));
				ocb.setLng(cursor.getString(idx_addrlng));
				ocb.setOrderStaus(cursor.getInt(idx_orderStatus));

				ocb.setSecretAddress(cursor.getString(idx_secretAddress));
				ocb.setFinalFourDeliveryId(cursor
						.getString(idx_finalFourDeliveryId));
				ocb.setRepeate(cursor.getInt(idx_repeate));
				ocb.setWaybillSign(cursor.getInt(idx_waybillSign));
				arrOrderBean.add(ocb);
			} while (cursor.moveToNext());

			// Superseded beans leave the result and their rows are deleted from the table by
			// waybill code in one transaction.
			ArrayList<OrderContactBean> arrDel = removeUselessData(arrOrderBean);
			if (arrDel != null) {
				arrOrderBean.removeAll(arrDel);
				deleteInvalId(arrDel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return arrOrderBean;
	}

	/**
	 * Finds beans made obsolete by a status-0 bean for the same receiver. For each bean with a
	 * non-zero status it takes the first status-0 bean with equal name, masked address and mobile:
	 * status 1 is marked, status 2 is marked when waybillSign is not 2, and status 2 with
	 * waybillSign 2 is marked only when DBUploadTaskOp reports status 2 for its waybill code.
	 * Beans without such a partner, status-0 beans and other statuses are kept. With A at status 0
	 * and B at status 1 for one receiver, B is returned. The input list is not modified.
	 */
	private ArrayList<OrderContactBean> removeUselessData(
			ArrayList<OrderContactBean> arrBean) {
		ArrayList<OrderContactBean> arrDel = new ArrayList<OrderContactBean>();
		for (int i = 0; i < arrBean.size(); i++) {
			OrderContactBean oc_i = arrBean.get(i);
			if (oc_i.getOrderStaus() == 0) {
				continue;
			}
			for (int k = 0; k < arrBean.size(); k++) {
				OrderContactBean oc_k = arrBean.get(k);
				if (oc_k.getOrderStaus() == 0
						&& oc_k.getReceiveName().equals(oc_i.getReceiveName())
						&& oc_k.getSecretAddress().equals(
								oc_i.getSecretAddress())
						&& oc_k.getReceiveMobile().equals(
								oc_i.getReceiveMobile())) {
					// Fetched as soon as a partner is found, although only the status-2,
					// waybillSign-2 case uses it.
					int status = uploadTaskOp.searchUploadTaskByWaybillCode(oc_i.getDeliveryId()).getStatus();
					if (oc_i.getOrderStaus() == 1) {
						arrDel.add(oc_i);
						break;
					}
					if (oc_i.getOrderStaus() == 2) {
						if (oc_i.getWaybillSign() != 2) {
							arrDel.add(oc_i);
							break;
						}else{
							if (status == 2)
								arrDel.add(oc_i);
						}
					}
					// Only the first status-0 partner counts; the inner loop ends here whatever
					// was decided.
					break;
				}
			}
		}
		return arrDel;
	}

	/**
	 * Inserts the bean unless its waybill code already exists under any login, since isExistData
	 * does not filter by login. The row is stamped with the current login name; status,
	 * coordinates and waybillSign come from the bean.
	 */
	public void insertOrderContact(OrderContactBean orderContactBean) {
		if (!isExistData(orderContactBean.getDeliveryId())) {
			try {
				db = JDSendApp.getInstance().getDbHelperUtil()
						.openDatabase(JDSendApp.getInstance());
				ContentValues contentValue = new ContentValues();
				contentValue.put(receiveName,
						orderContactBean.getReceiveName());
				contentValue.put(nameAllPinyin,
						orderContactBean.getNameAllPinyin());
				contentValue.put(nameFirstLetter,
						orderContactBean.getNameFirstLetter());
				contentValue.put(receiveAddress,
						orderContactBean.getReceiveAddress());
				contentValue.put(receiveMobile,
						orderContactBean.getReceiveMobile());
				contentValue.put(deliveryId, orderContactBean.getDeliveryId());
				contentValue.put(orderId, orderContactBean.getOrderId());
				contentValue.put(distance, orderContactBean.getDistance());
				contentValue.put(dialCount, orderContactBean.getDialCount());
				contentValue.put(nameAllPinyinIdxs,
						orderContactBean.getNameAllPinyinIdxs());
				contentValue.put(orderStatus,
						orderContactBean.getOrderStaus());
				contentValue.put(addrlat, orderContactBean.getLat());
				contentValue.put(addrlng, orderContactBean.getLng());

				// A stored value that is not numeric throws NumberFormatException, which the catch
				// below prints, so nothing is inserted.
				double lat = Double.parseDouble(sharedPreferences.getString(
						"locationLatitude", "0"));
				double lng = Double.parseDouble(sharedPreferences.getString(
						"locationLongitude", "0"));
				// Distance is computed only when the contact and the stored location both have
				// non-zero latitude and longitude, with the MapHelp.gps2m result truncated to int;
				// otherwise it is Integer.MAX_VALUE, so unlocated contacts sort last under order
				// by distance. Either put replaces the bean's own distance set above, as both use
				// the same key.
				if (orderContactBean.getDoubleLat() != 0
						&& orderContactBean.getDoubleLng() != 0 && lat != 0
						&& lng != 0) {
					contentValue.put(
							distance,
							(int) MapHelp.gps2m(
									orderContactBean.getDoubleLat(),
									orderContactBean.getDoubleLng(), lat, lng));
				} else {
					contentValue.put(distance, Integer.MAX_VALUE);
				}
				contentValue.put(finalFourDeliveryId,
						orderContactBean.getFinalFourDeliveryId());
				contentValue.put(secretAddress,
						orderContactBean.getSecretAddress());
				contentValue.put(waybillSign,
						orderContactBean.getWaybillSign());

				contentValue.put(loginname, JDSendApp.getInstance()
						.getUserInfo().getName());
				contentValue.put(createTimeDate,
						orderContactBean.getCreateTimeDate());
				// createTime holds what CommonUtil.StringTodate yields for the createTimeDate text
				// in yyyy-MM-dd HH:mm:ss form; the age-based deletes and searches compare against
				// it.
				contentValue.put(createTime, CommonUtil.StringTodate(
						orderContactBean.getCreateTimeDate(),
						"yyyy-MM-dd HH:mm:ss"));
				db.insert(getTableName(), null, contentValue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
	}

	/**
	 * True when any row, for any login, has this waybill code. An exception is printed and leaves
	 * cnt at 0, so a failed query reports false and the caller's insert goes ahead.
	 */
	public boolean isExistData(String deliveryId) {
		int cnt = 0;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String[] args = new String[] { deliveryId };
			String sql = "select * from " + getTableName() + " where ("
					+ DBOrderContactOp.deliveryId + " = ? ) ";
			Cursor cursor = db.rawQuery(sql, args);
			cnt = cursor.getCount();
			closeCursor(cursor);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return cnt == 0 ? false : true;
	}

	/**
	 * Inserts one received message as a status-0 row using the fields it already holds; unlike
	 * insertOrderContactList it does not call setPinyin, setFinalFourDeliveryId or
	 * setSecretAddress first. After the insert the masked address goes to
	 * DBSearchAddressOp.insertMatchAddress. Nothing happens when the waybill code already exists.
	 */
	public void insertOrderContact(TouchReceiveMsg trm) {
		if (!isExistData(trm.getWaybillCode())) {
			try {
				db = JDSendApp.getInstance().getDbHelperUtil()
						.openDatabase(JDSendApp.getInstance());
				ContentValues contentValue = new ContentValues();
				contentValue.put(receiveName, trm.getReceiver());
				contentValue.put(nameAllPinyin, trm.getNameAllPinyin());
				contentValue.put(nameFirstLetter, trm.getNameFirstLetter());
				contentValue.put(receiveAddress, trm.getRecAddress());
				contentValue.put(receiveMobile, trm.getRecMobile());
				contentValue.put(deliveryId, trm.getWaybillCode());
				contentValue.put(nameAllPinyinIdxs, trm.getNameAllPinyinIdxs());
				contentValue.put(orderStatus, 0);
				contentValue.put(addrlat, trm.getLat());
				contentValue.put(addrlng, trm.getLng());

				double lat = Double.parseDouble(sharedPreferences.getString(
						"locationLatitude", "0"));
				double lng = Double.parseDouble(sharedPreferences.getString(
						"locationLongitude", "0"));
				if (trm.getDoubleLat() != 0 && trm.getDoubleLng() != 0
						&& lat != 0 && lng != 0) {
					contentValue.put(
							distance,
							(int) MapHelp.gps2m(trm.getDoubleLat(),
									trm.getDoubleLng(), lat, lng));
				} else {
					contentValue.put(distance, Integer.MAX_VALUE);
				}
				contentValue.put(finalFourDeliveryId,
						trm.getFinalFourDeliveryId());
				contentValue.put(secretAddress, trm.getSecretAddress());
				contentValue.put(waybillSign, trm.getWaybillSign());

				contentValue.put(loginname, JDSendApp.getInstance().getUserInfo()
						.getName());
				// For messages, createTime and createTimeDate both derive from the receive time.
				contentValue.put(createTime, CommonUtil.StringTodate(
						trm.getRecTime(), "yyyy-MM-dd HH:mm:ss"));
				contentValue
						.put(createTimeDate, trm.getRecTime());
				db.insert(getTableName(), null, contentValue);

				DBSearchAddressOp.getInstance().insertMatchAddress(trm.getSecretAddress());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		}
	}

	/**
	 * Bulk form of the message insert: each message first derives its pinyin, last-four digits and
	 * masked address, then is inserted if its waybill code is new, and the location is parsed
	 * again per message. No transaction wraps the loop, so an exception stops it and leaves the
	 * earlier inserts in place.
	 */
	public void insertOrderContactList(TouchReceiveMsg[] arrTrm) {
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			for (int i = 0; i < arrTrm.length; i++) {
				TouchReceiveMsg trm = arrTrm[i];
				trm.setPinyin();
				trm.setFinalFourDeliveryId();
				trm.setSecretAddress();
				if (!isExistData(trm.getWaybillCode())) {
					ContentValues contentValue = new ContentValues();

					contentValue.put(receiveName, trm.getReceiver());
					contentValue.put(nameAllPinyin, trm.getNameAllPinyin());
					contentValue
							.put(nameFirstLetter, trm.getNameFirstLetter());
					contentValue.put(receiveAddress, trm.getRecAddress());
					contentValue.put(receiveMobile, trm.getRecMobile());
					contentValue.put(deliveryId, trm.getWaybillCode());
					contentValue.put(nameAllPinyinIdxs,
							trm.getNameAllPinyinIdxs());
					contentValue.put(orderStatus, 0);
					contentValue.put(addrlat, trm.getLat());
					contentValue.put(addrlng, trm.getLng());

					double lat = Double.parseDouble(sharedPreferences
							.getString("locationLatitude", "0"));
					double lng = Double.parseDouble(sharedPreferences
							.getString("locationLongitude", "0"));
					if (trm.getDoubleLat() != 0 && trm.getDoubleLng() != 0
							&& lat != 0 && lng != 0) {
						contentValue.put(distance, (int) MapHelp.gps2m(
								trm.getDoubleLat(), trm.getDoubleLng(), lat, lng));
					} else {
						contentValue.put(distance, Integer.MAX_VALUE);
					}
					contentValue.put(finalFourDeliveryId,
							trm.getFinalFourDeliveryId());
					contentValue.put(secretAddress,
							trm.getSecretAddress());
					contentValue.put(waybillSign,
							trm.getWaybillSign());

					contentValue.put(loginname, JDSendApp.getInstance()
							.getUserInfo().getName());
					contentValue.put(createTime, CommonUtil.StringTodate(
							trm.getRecTime(),
							"yyyy-MM-dd HH:mm:ss"));
					contentValue.put(createTimeDate,
							trm.getRecTime());
					db.insert(getTableName(), null, contentValue);
					DBSearchAddressOp.getInstance().insertMatchAddress(trm.getSecretAddress());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
	}

	/**
	 * Counts all rows of the current login without grouping, so rows a listing would merge are
	 * counted separately; returns 0 on error.
	 */
	public int readOrderCount() {
		int cnt = 0;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String[] args = new String[] { JDSendApp.getInstance()
					.getUserInfo().getName() };
			String sql = "select * from " + getTableName() + " where ("
					+ loginname + " = ?) ";
			Cursor cursor = db.rawQuery(sql, args);
			cnt = cursor.getCount();
			closeCursor(cursor);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return cnt;
	}

	/**
	 * Sets status and operator id on every row with the message's waybill code, under any login;
	 * returns the number of rows changed, 0 when none match or on error.
	 */
	public int updateOrderStatus(TouchOpBean toBean) {
		int line = 0;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			ContentValues cv = new ContentValues();
			cv.put(opeUserId, toBean.getOpeUserId());
			cv.put(orderStatus, toBean.getOrderStatus());
			String[] args = new String[] { toBean.getWaybillCode() };
			line = db.update(getTableName(), cv, "deliveryId=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return line;
	}

	/**
	 * Recomputes stored distances for the current login's rows from the stored location, updating
	 * each by waybill code and returning the sum of rows touched. With no stored location every
	 * distance becomes Integer.MAX_VALUE.
	 */
	public int upateAllDistance() {
		int line = 0;
		try {
			double lat = Double.parseDouble(sharedPreferences.getString(
					"locationLatitude", "0"));
			double lng = Double.parseDouble(sharedPreferences.getString(
					"locationLongitude", "0"));
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			ArrayList<OrderContactBean> arrBean = readAllOrderContactNoConcat();
			int disTmp = 0;
			// One ContentValues is reused; each put of distance replaces the previous value before
			// the next update.
			ContentValues cv = new ContentValues();
			for (int i = 0; i < arrBean.size(); i++) {
				OrderContactBean bean = arrBean.get(i);
				if (bean.getDoubleLat() != 0 && bean.getDoubleLng() != 0
						&& lat != 0 && lng != 0) {
					disTmp = (int) MapHelp.gps2m(bean.getDoubleLat(),
							bean.getDoubleLng(), lat, lng);
				} else {
					disTmp = Integer.MAX_VALUE;
				}
				cv.put(distance, disTmp);
				String[] args = new String[] { bean.getDeliveryId() };
				line += db.update(getTableName(), cv, "deliveryId=?", args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return line;
	}

	/**
	 * 删除拒收的数据
	 */
	public int deleteRefuseStatus() {
		// Status-1 rows of every login are removed; the return value is the number deleted, 0 on
		// error.
		int line = 0;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String[] args = new String[] { String.valueOf(1) };
			line = db.delete(getTableName(), "orderStatus=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

		return line;
	}

	/**
	 * Deletes status-2 rows except those whose waybill codes are listed, with no login filter. A
	 * null list returns 0 without touching the database, and an empty list deletes every status-2
	 * row. For A and B the clause is orderStatus=? and deliveryId not in ( ?,? ) with arguments 2,
	 * A and B.
	 */
	public int deleteReachedStatus(List<String> deliveryIds) {
		int line = 0;
		if (deliveryIds == null) {
			return line;
		}
		StringBuilder deliveryIdStrs = new StringBuilder();
		ArrayList<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(2));
		if (deliveryIds.size() > 0) {
			deliveryIdStrs.append(" and " + deliveryId + " not in ( ");
			for (int i = 0; i < deliveryIds.size(); i++) {
				deliveryIdStrs.append("?").append(i + 1 == deliveryIds.size() ? "" : ",");
				argList.add(String.valueOf(deliveryIds.get(i)));
			}
			deliveryIdStrs.append(" ) ");
		}
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			ContentValues cv = new ContentValues();
			String[] args = argList.toArray(new String[argList.size()]);
			String condition = "  " + orderStatus + "=? " + deliveryIdStrs.toString();
			JDLog.v("delOrder", "sql =" + condition + "args =" + args[0]);
			line = db.delete(getTableName(), condition, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

		return line;
	}

	/**
	 * updateDialCount(更新打电话的次数) return type：int
	 */
	public int updateDialCount(int currDiaCount, String receiveMobile) {
		// Writes currDiaCount plus one to every row with this mobile, across all logins; the
		// caller supplies the current count, so passing 3 stores 4, and nothing is read here.
		int line = 0;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			ContentValues cv = new ContentValues();
			cv.put(dialCount, ++currDiaCount);
			String[] args = new String[] { receiveMobile };
			line = db.update(getTableName(), cv, "receiveMobile=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}

		return line;
	}

	/**
	 * delTwoDaysData(删除两天前的数据) return type：void
	 */
	public void delTwoDaysData() {
		int line = 0;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			// 2*24*60*60*1000 is 172,800,000 ms, which fits in int before being subtracted; rows
			// of any login with createTime below the result are deleted, and the count is only
			// logged.
			long localTimeT = System.currentTimeMillis()
					- (2 * 24 * 60 * 60 * 1000);
			String[] args = new String[] { localTimeT + "" };
			line = db.delete(getTableName(), createTime + " < ?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		JDLog.v("db", "line = " + line);
	}

	/**
	 * Counts entries named orderContact of type table in sqlite_master; any exception is swallowed
	 * and yields false.
	 */
	public boolean tabbleIsExist() {
		boolean result = false;
		if (getTableName() == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
					+ getTableName().trim() + "' ";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}

			}

		} catch (Exception e) {

		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return result;
	}

	/**
	 * Collects the waybill codes of the current login's status-0 rows whose createTime is below
	 * the value CommonUtil.getCur0Time gives for now, joined with commas such as A,B; returns an
	 * empty string when none match or on error.
	 */
	public String searchOldDelivery() {
		Cursor cursor = null;
		String deliveryIds = "";
		StringBuilder deliveryChars = new StringBuilder();
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			Long searchTime = CommonUtil.getCur0Time(System.currentTimeMillis());
			String[] args = new String[] {
					searchTime+"",
					String.valueOf(0), JDSendApp.getInstance().getUserInfo().getName() };

			String sql = "select * from " + getTableName() + " where ("
					+ createTime + " < ? and " + orderStatus + "=? and "+loginname+"=?) ";

			cursor = db.rawQuery(sql, args);
			if (cursor.getCount() == 0)
				return deliveryIds;
			cursor.moveToFirst();
			do {
				deliveryChars.append(cursor.getString(idx_deliveryId));
				deliveryChars.append(",");
			} while (cursor.moveToNext());
			// Removes the trailing comma; a single code A leaves the builder as A, of length 2, so
			// the check passes.
			if (deliveryChars.length() > 1) {
				deliveryChars.deleteCharAt(deliveryChars.length() - 1);
				deliveryIds = deliveryChars.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return deliveryIds;
	}

	/**
	 * Deletes rows by waybill code inside one transaction. flag turns true only after every delete
	 * has run; an exception skips setTransactionSuccessful, so endTransaction rolls back all of
	 * them. An empty array returns true with nothing deleted.
	 */
	public boolean deleteInvalId(String[] arrInValIds) {
		boolean flag = false;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			db.beginTransaction();
			try {
				for (int i = 0; i < arrInValIds.length; i++) {
					String[] args = new String[] { arrInValIds[i] };
					db.delete(getTableName(), "deliveryId=? ", args);
				}
				db.setTransactionSuccessful();
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
		}
		return flag;
	}

	/**
	 * Same transactional delete for a list of beans; here the database is closed in the inner
	 * finally right after endTransaction.
	 */
	public boolean deleteInvalId(ArrayList<OrderContactBean> arrInValId) {
		boolean flag = false;
		try {
			db = JDSendApp.getInstance().getDbHelperUtil()
					.openDatabase(JDSendApp.getInstance());
			db.beginTransaction();
			try {
				for (int i = 0; i < arrInValId.size(); i++) {
					OrderContactBean ocb = arrInValId.get(i);
					String[] args = new String[] { ocb.getDeliveryId() };
					db.delete(getTableName(), "deliveryId=? ", args);
				}
				db.setTransactionSuccessful();
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Counts the rows of login jdTel created after the getCur0Time cutoff whose masked address
	 * contains any term of addressStr, split as in searchByKeyAddressWord. Returns 0 when no terms
	 * remain or on error, including a null addressStr, which fails at replace.
	 */
	public int searchByAddress(String jdTel, String addressStr){
		int cnt=0;
        try {
			db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
            // 处理 逗号和分号
            addressStr = addressStr.replace(",", " ").replace(";", " ");
			addressStr = addressStr.replace("，", " ").replace("；", " ");

            String[] addressArray = addressStr.split(" ");
			// split never returns null; an address made only of separators gives length 0 and
			// returns here, with the finally still closing the database.
			if(addressArray == null || addressArray.length == 0) return 0;
			StringBuilder addressName = new StringBuilder();
			ArrayList<String> likeArgs = new ArrayList<String>();
			for (int i = 0; i < addressArray.length; i++) {
				if (!TextUtils.isEmpty(addressArray[i])) {
					if (addressName.length() > 0) {
						addressName.append(" or ").append(secretAddress).append(" like ?");
					} else {
						addressName.append(secretAddress).append(" like ?");
					}
					likeArgs.add("%" + addressArray[i] + "%");
				}
			}
			if (addressName.length() > 0) {
				String searchAddress = addressName.toString();
				Long searchTime = CommonUtil.getCur0Time(System.currentTimeMillis());
				// Only id is selected because just the row count is used; placeholders run login,
				// cutoff, then one per term.
				String sql =  String.format("select %s from %s where ( %s = ? and %s > ? and (%s))", id, getTableName(), loginname, createTime, searchAddress);
				ArrayList<String> argList = new ArrayList<String>();
				argList.add(String.valueOf(jdTel));
				argList.add(String.valueOf(searchTime));
				argList.addAll(likeArgs);
				Cursor cursor = db.rawQuery(sql, argList.toArray(new String[argList.size()]));
				cnt = cursor.getCount();
				closeCursor(cursor);
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
                JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        return cnt;
	}
}
