package com.jd.mrd.delivery.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.OrderDispatchTaskBean;
import com.jd.mrd.delivery.entity.OrderTaskBean;

import java.util.ArrayList;

public class DBo2oOp extends BaseDBOper {
    private String O2O_TABLE_NAME = "o2omessage";
    /**
     * The order of this array fixes the cursor indexes the read methods use: 0 is taskId, 12
     * distence, 23 and 24 receiveLongitude and receiveLatitude, 31 adminDispatch, 37 customerCode.
     * Inserting or reordering a name shifts every getX(n) after it. goodsPrice, localStatus and
     * appertain are written but not listed here, so they are never read back into a bean.
     */
    private String[] O2O_COLUMNS = {
            "taskId", "orderId", "deliveryId", "customerId", "customerName", "shopCode", "sendName",
            "sendTel", "sendMobile", "sendAddress", "shopLatitude", "shopLongitude", "distence",
            "receiveTel", "receiveMobile", "receiveName", "receiveAddress", "statusId", "orderTime",
            "preTime", "signTime", "serverTime", "reservation", "receiveLongitude", "receiveLatitude",
            "dispatchStatus", "snatchTime", "orderType", "goodCount", "aging", "remainderMill",
            "adminDispatch", "description",
            "packageCount", "weight", "vloumn", "collectionMoney", "customerCode"};

    /**
     * The id column is never set by insertO2OOrder, so SQLite assigns it. "if not exists" lets
     * createTable run more than once without error.
     */
    private final String CREATE_TABLE_O2O_MESSAGE = "create table if not exists " + O2O_TABLE_NAME
            + " (id INTEGER PRIMARY KEY ,taskId varchar(50),orderId varchar(50),deliveryId varchar(50)"
            + ",customerId int,customerName varchar(50),shopCode varchar(50),sendName varchar(50),sendTel varchar(12)"
            + ",sendMobile varchar(12),sendAddress text,shopLatitude varchar(50),shopLongitude varchar(50)"
            + ",distence REAL,receiveTel varchar(12),receiveMobile varchar(12),receiveName varchar(50)"
            + ",receiveAddress text,statusId int,orderTime BIGINT,preTime BIGINT"
            + ",signTime BIGINT,serverTime BIGINT,reservation int,receiveLongitude REAL"
            + ",receiveLatitude REAL,dispatchStatus int,snatchTime BIGINT,orderType int,goodCount int"
            + ",aging int,remainderMill BIGINT,adminDispatch int,description text"
            + ",packageCount int,weight int,vloumn int,goodsPrice REAL,collectionMoney REAL,localStatus int"
            + ",appertain varchar(50),customerCode vatchar(50))";

    @Override
    public void createTable(SQLiteDatabase db) {

        // A failure here is only printed; the caller is not told that the table is missing.
        try {
            db.execSQL(CREATE_TABLE_O2O_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every stored row is dropped, whatever oldVersion and newVersion are.
        try {
            String sql = "drop table if exists " + O2O_TABLE_NAME;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存o2o运单信息
     *
     * @param orderTaskBean 单条订单信息
     * @return 是否有重复信息被删除
     */
    public boolean insertO2OOrder(OrderTaskBean orderTaskBean) {
        // Returns true only when a row with the same deliveryId and appertain was found and
        // deleted before this insert.
        boolean isExies = false;
        // Each open here is paired with the closeDatabase in the finally block.
        db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
        try {
            // The existence check and the delete that follows both match deliveryId and appertain,
            // so rows of other appertain values with that deliveryId stay.
            boolean isOrderExis = queryOrderTaskByDeliveryId(orderTaskBean.getDeliveryId(), orderTaskBean.getAppertain());
            if (isOrderExis) {
                isExies = true;
                db.delete(O2O_TABLE_NAME, "deliveryId = ? and appertain = ?", new String[]{orderTaskBean.getDeliveryId(), orderTaskBean.getAppertain()});
            }
            // The insert runs whether or not an earlier row existed, so each call stores one new
            // row with a new id.
            ContentValues cv = new ContentValues();
            cv.put("taskId", orderTaskBean.getTaskId());
            cv.put("orderId", orderTaskBean.getOrderId());
            cv.put("deliveryId", orderTaskBean.getDeliveryId());
            cv.put("customerId", orderTaskBean.getCustomerId());
            cv.put("customerName", orderTaskBean.getCustomerName());
            cv.put("shopCode", orderTaskBean.getShopCode());
            cv.put("sendName", orderTaskBean.getSendName());
            cv.put("sendTel", orderTaskBean.getSendTel());
            cv.put("sendMobile", orderTaskBean.getSendMobile());
            cv.put("sendAddress", orderTaskBean.getSendAddress());
            cv.put("shopLatitude", orderTaskBean.getShopLatitude());
            cv.put("shopLongitude", orderTaskBean.getShopLongitude());
            cv.put("distence", orderTaskBean.getDistence());
            cv.put("receiveTel", orderTaskBean.getReceiveTel());
            cv.put("receiveMobile", orderTaskBean.getReceiveMobile());
            cv.put("receiveName", orderTaskBean.getReceiveName());
            cv.put("receiveAddress", orderTaskBean.getReceiveAddress());
            cv.put("statusId", orderTaskBean.getStatusId());
            cv.put("orderTime", orderTaskBean.getOrderTime());
            cv.put("signTime", orderTaskBean.getSignTime());
            cv.put("serverTime", orderTaskBean.getServerTime());
            cv.put("receiveLongitude", orderTaskBean.getReceiveLongitude());
            cv.put("receiveLatitude", orderTaskBean.getReceiveLatitude());
            cv.put("dispatchStatus", orderTaskBean.getDispatchStatus());
            cv.put("snatchTime", orderTaskBean.getSnatchTime());
            cv.put("orderType", orderTaskBean.getOrderType());
            cv.put("goodCount", orderTaskBean.getGoodCount());
            cv.put("aging", orderTaskBean.getAging());
            cv.put("preTime", orderTaskBean.getPreTime());
            cv.put("remainderMill", orderTaskBean.getRemainderMill());
            cv.put("adminDispatch", orderTaskBean.getAdminDispatch());
            cv.put("packageCount", orderTaskBean.getPackageCount());
            cv.put("weight", orderTaskBean.getWeight());
            cv.put("vloumn", orderTaskBean.getVloumn());
            cv.put("collectionMoney", orderTaskBean.getCollectionMoney());
            cv.put("goodsPrice", orderTaskBean.getGoodsPrice());
            // getNoReadO2OOrder counts rows whose localStatus is 0 as unread, so this value
            // decides whether the new row counts as unread.
            cv.put("localStatus", orderTaskBean.getLocalStatus());
            cv.put("appertain", orderTaskBean.getAppertain());
            cv.put("description", orderTaskBean.getDescription());
            cv.put("reservation", orderTaskBean.getReservation());
            cv.put("customerCode", orderTaskBean.getCustomerCode());
            db.insert(O2O_TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        return isExies;
    }

    /**
     * 获取单个o2o运单信息
     */
    public OrderTaskBean queryOrderTaskBeanByDeliveryId(String deliveryId, String appertain) {
        db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
        OrderTaskBean orderTaskBean = null;
        Cursor cursor = null;
        try {
            // When several rows match, each pass overwrites orderTaskBean, so the last row in
            // cursor order is returned. The method returns null when no row matches or the query
            // throws.
            cursor = db.query(O2O_TABLE_NAME, O2O_COLUMNS, "deliveryId = ? and appertain = ?", new String[]{deliveryId, appertain}, null, null, null);
            // The cursor is moved to the first row before the count check, so the do-while reads
            // row 0 before it advances.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    orderTaskBean = new OrderTaskBean();
                    // Indexes follow O2O_COLUMNS. taskId is read with getLong even though the
                    // column is declared varchar(50).
                    orderTaskBean.setTaskId(cursor.getLong(0));
                    orderTaskBean.setOrderId(cursor.getString(1));
                    orderTaskBean.setDeliveryId(cursor.getString(2));
                    orderTaskBean.setCustomerId(cursor.getInt(3));
                    orderTaskBean.setCustomerName(cursor.getString(4));
                    orderTaskBean.setShopCode(cursor.getString(5));
                    orderTaskBean.setSendName(cursor.getString(6));
                    orderTaskBean.setSendTel(cursor.getString(7));
                    orderTaskBean.setSendMobile(cursor.getString(8));
                    orderTaskBean.setSendAddress(cursor.getString(9));
                    orderTaskBean.setShopLatitude(cursor.getString(10));
                    orderTaskBean.setShopLongitude(cursor.getString(11));
                    orderTaskBean.setDistence(cursor.getDouble(12));
                    orderTaskBean.setReceiveTel(cursor.getString(13));
                    orderTaskBean.setReceiveMobile(cursor.getString(14));
                    orderTaskBean.setReceiveName(cursor.getString(15));
                    orderTaskBean.setReceiveAddress(cursor.getString(16));
                    orderTaskBean.setStatusId(cursor.getInt(17));
                    orderTaskBean.setOrderTime(cursor.getLong(18));
                    orderTaskBean.setPreTime(cursor.getLong(19));
                    orderTaskBean.setSignTime(cursor.getLong(20));
                    orderTaskBean.setServerTime(cursor.getLong(21));
                    orderTaskBean.setReservation(cursor.getInt(22));
                    // receiveLongitude and receiveLatitude are REAL columns read with getString.
                    // SQLite returns the text form of the stored number.
                    orderTaskBean.setReceiveLongitude(cursor.getString(23));
                    orderTaskBean.setReceiveLatitude(cursor.getString(24));
                    orderTaskBean.setDispatchStatus(cursor.getInt(25));
                    orderTaskBean.setSnatchTime(cursor.getLong(26));
                    orderTaskBean.setOrderType(cursor.getInt(27));
                    orderTaskBean.setGoodCount(cursor.getInt(28));
                    orderTaskBean.setAging(cursor.getInt(29));
                    orderTaskBean.setRemainderMill(cursor.getLong(30));
                    orderTaskBean.setAdminDispatch(cursor.getInt(31));
                    orderTaskBean.setDescription(cursor.getString(32));
                    orderTaskBean.setPackageCount(cursor.getInt(33));
                    orderTaskBean.setWeight(cursor.getInt(34));
                    orderTaskBean.setVloumn(cursor.getInt(35));
                    orderTaskBean.setCollectionMoney(cursor.getDouble(36));
                    orderTaskBean.setCustomerCode(cursor.getString(37));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        return orderTaskBean;
    }

    /**
     * 根据运单号查询订单是否存在
     *
     * @param deliveryId 运单号
     * @return true=存在，false=不存在
     */
    public boolean queryOrderTaskByDeliveryId(String deliveryId, String appertain) {
        boolean isExies = false;
        db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
        Cursor cursor = null;
        try {
            cursor = db.query(O2O_TABLE_NAME, O2O_COLUMNS, "deliveryId = ? and appertain = ?", new String[]{deliveryId, appertain}, null, null, null);
            // Only the row count is used. The full column list is fetched, but no row is read.
            if(cursor.getCount()>0){
                isExies = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        return isExies;
    }

    /**
     * 获取用户所有o2o运单信息
     *
     * @return 用户所有o2o运单信息
     */
    public ArrayList<OrderTaskBean> queryO2OOrderList(int adminDispatch, String appertain) {
        db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
        Cursor cursor = null;
        ArrayList<OrderTaskBean> orderArrays = null;
        try {
            // adminDispatch is bound as text, for example 1 becomes "1". The int column's affinity
            // makes the comparison numeric.
            cursor = db.query(O2O_TABLE_NAME, O2O_COLUMNS, "adminDispatch = ? and appertain = ?", new String[]{String.valueOf(adminDispatch), appertain}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    OrderTaskBean orderTaskBean = new OrderTaskBean();
                    orderTaskBean.setTaskId(cursor.getLong(0));
                    orderTaskBean.setOrderId(cursor.getString(1));
                    orderTaskBean.setDeliveryId(cursor.getString(2));
                    orderTaskBean.setCustomerId(cursor.getInt(3));
                    orderTaskBean.setCustomerName(cursor.getString(4));
                    orderTaskBean.setShopCode(cursor.getString(5));
                    orderTaskBean.setSendName(cursor.getString(6));
                    orderTaskBean.setSendTel(cursor.getString(7));
                    orderTaskBean.setSendMobile(cursor.getString(8));
                    orderTaskBean.setSendAddress(cursor.getString(9));
                    orderTaskBean.setShopLatitude(cursor.getString(10));
                    orderTaskBean.setShopLongitude(cursor.getString(11));
                    orderTaskBean.setDistence(cursor.getDouble(12));
                    orderTaskBean.setReceiveTel(cursor.getString(13));
                    orderTaskBean.setReceiveMobile(cursor.getString(14));
                    orderTaskBean.setReceiveName(cursor.getString(15));
                    orderTaskBean.setReceiveAddress(cursor.getString(16));
                    orderTaskBean.setStatusId(cursor.getInt(17));
                    orderTaskBean.setOrderTime(cursor.getLong(18));
                    orderTaskBean.setPreTime(cursor.getLong(19));
                    orderTaskBean.setSignTime(cursor.getLong(20));
                    orderTaskBean.setServerTime(cursor.getLong(21));
                    orderTaskBean.setReservation(cursor.getInt(22));
                    orderTaskBean.setReceiveLongitude(cursor.getString(23));
                    orderTaskBean.setReceiveLatitude(cursor.getString(24));
                    orderTaskBean.setDispatchStatus(cursor.getInt(25));
                    orderTaskBean.setSnatchTime(cursor.getLong(26));
                    orderTaskBean.setOrderType(cursor.getInt(27));
                    orderTaskBean.setGoodCount(cursor.getInt(28));
                    orderTaskBean.setAging(cursor.getInt(29));
                    orderTaskBean.setRemainderMill(cursor.getLong(30));
                    orderTaskBean.setAdminDispatch(cursor.getInt(31));
                    orderTaskBean.setDescription(cursor.getString(32));
                    orderTaskBean.setPackageCount(cursor.getInt(33));
                    orderTaskBean.setWeight(cursor.getInt(34));
                    orderTaskBean.setVloumn(cursor.getInt(35));
                    orderTaskBean.setCollectionMoney(cursor.getDouble(36));
                    orderTaskBean.setCustomerCode(cursor.getString(37));
                    // The list is created lazily, so callers get null, not an empty list, when
                    // nothing matches.
                    if (orderArrays == null) {
                        orderArrays = new ArrayList<>();
                    }
                    // Adding at index 0 reverses the cursor order. Rows A, B, C come back as [C,
                    // B, A].
                    orderArrays.add(0, orderTaskBean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        // This runs after the database is closed above. It sets localStatus to 1 on every row of
        // this appertain, not only on the rows returned.
        updateAllO2OOrderToRead(appertain);
        return orderArrays;
    }

    /**
     * 获取用户o2o未读运单量
     */
    public int getNoReadO2OOrder(String appertain) {
        db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
        int num = 0;
        Cursor cursor = null;
        try {
            // Unread means localStatus 0, bound as the string "0". Only the count is used.
            cursor = db.query(O2O_TABLE_NAME, O2O_COLUMNS, "appertain = ? and localStatus = ?", new String[]{appertain, String.valueOf(0)}, null, null, null);
            if (cursor != null) {
                num = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        // Returns 0 when the query throws.
        return num;
    }
    /**
     * 获取用户所有o2o运单信息,给管理员
     *
     * @return 用户所有o2o运单信息,给管理员
     */
    public ArrayList<OrderDispatchTaskBean> queryO2OAdminOrderList(String appertain) {
        db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
        Cursor cursor = null;
        ArrayList<OrderDispatchTaskBean> orderArrays = null;
        try {
            // The admin list filters only by appertain, so it includes rows with any adminDispatch
            // value.
            cursor = db.query(O2O_TABLE_NAME, O2O_COLUMNS,   "appertain = ?", new String[]{ appertain}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    // OrderDispatchTaskBean takes a subset of the columns. Indexes 0, 12, 20, 21,
                    // 22, 25, 26 and 31 are skipped, but the remaining indexes still follow
                    // O2O_COLUMNS.
                    OrderDispatchTaskBean orderTaskBean = new OrderDispatchTaskBean();
                    orderTaskBean.setOrderId(cursor.getString(1));
                    orderTaskBean.setDeliveryId(cursor.getString(2));
                    orderTaskBean.setCustomerId(cursor.getInt(3));
                    orderTaskBean.setCustomerName(cursor.getString(4));
                    orderTaskBean.setShopCode(cursor.getString(5));
                    orderTaskBean.setSendName(cursor.getString(6));
                    orderTaskBean.setSendTel(cursor.getString(7));
                    orderTaskBean.setSendMobile(cursor.getString(8));
                    orderTaskBean.setSendAddress(cursor.getString(9));
                    orderTaskBean.setShopLatitude(cursor.getString(10));
                    orderTaskBean.setShopLongitude(cursor.getString(11));
                    orderTaskBean.setReceiveTel(cursor.getString(13));
                    orderTaskBean.setReceiveMobile(cursor.getString(14));
                    orderTaskBean.setReceiveName(cursor.getString(15));
                    orderTaskBean.setReceiveAddress(cursor.getString(16));
                    orderTaskBean.setStatusId(cursor.getInt(17));
                    orderTaskBean.setOrderTime(cursor.getLong(18));
                    orderTaskBean.setPreTime(cursor.getLong(19));
                    orderTaskBean.setReceiveLongitude(cursor.getString(23));
                    orderTaskBean.setReceiveLatitude(cursor.getString(24));
                    orderTaskBean.setOrderType(cursor.getInt(27));
                    orderTaskBean.setGoodCount(cursor.getInt(28));
                    orderTaskBean.setAging(cursor.getInt(29));
                    orderTaskBean.setRemainderMill(cursor.getLong(30));
                    orderTaskBean.setDescription(cursor.getString(32));
                    orderTaskBean.setPackageCount(cursor.getInt(33));
                    orderTaskBean.setWeight(cursor.getInt(34));
                    orderTaskBean.setVloumn(cursor.getInt(35));
                    orderTaskBean.setCollectionMoney(cursor.getDouble(36));
                    orderTaskBean.setCustomerCode(cursor.getString(37));
                    if (orderArrays == null) {
                        orderArrays = new ArrayList<>();
                    }
                    // Same reversed order and null-on-empty rule as queryO2OOrderList.
                    orderArrays.add(0, orderTaskBean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
        // After the admin list is built, every row of this appertain is marked read.
        updateAllO2OOrderToRead(appertain);
        return orderArrays;
    }

    /**
     * 删除o2o运单信息
     *
     * @param deliveryId 运单号
     */
    public void deleteO2OOrder(String deliveryId) {
        try {
            db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
            // Deletes every row with this deliveryId, regardless of appertain.
            db.delete(O2O_TABLE_NAME, "deliveryId = ?", new String[]{deliveryId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
    }

    /**
     * 更新用户所有o2o运单信息为已读
     *
     * @param appertain 所属用户
     */
    public void updateAllO2OOrderToRead(String appertain) {
        try {
            db = JDSendApp.getInstance().getDbHelperUtil().openDatabase(JDSendApp.getInstance());
            ContentValues cv = new ContentValues();
            cv.put("localStatus", 1);
            db.update(O2O_TABLE_NAME, cv, "appertain = ?", new String[]{appertain});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
        }
    }
}
