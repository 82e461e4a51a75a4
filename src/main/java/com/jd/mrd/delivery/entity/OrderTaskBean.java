/*
 * Full order task holding ids, customer, sender and shop position, receiver position, several
 * times, dispatch and status codes, counts and money. It also has local-only fields for the owning
 * user, read state and list display. Nearly every field has a getter and setter. waybillCode and
 * goodsPrice are read-only, so only parsing fills them. adminDispatch is a boxed Integer that
 * starts at 0, unlike the other int fields.
 */
package com.jd.mrd.delivery.entity;

/**
 * An O2O order task, parsed (Gson) from the push message and stored in table o2omessage.
 * socketCategory comes from the push, localStatus 0 marks it unread, appertain is the owning
 * user; operatingType (1 taken by another, 2 cancelled) and loading are list state only.
 */
public class OrderTaskBean {
    /**
     * A long, kept separately from orderId and deliveryId, which are Strings.
     */
    private long taskId;
    private String orderId;
    private String deliveryId;
    private int customerId;
    private String customerName;
    private String shopCode;
    private String sendName;
    private String sendTel;
    private String sendMobile;
    private String sendAddress;
    /**
     * The shop and receiver coordinates are Strings, so any numeric use needs a parse that can
     * fail on bad text.
     */
    private String shopLatitude;
    private String shopLongitude;
    /**
     * A double stored as given, with no unit conversion or recalculation from the coordinates
     * here.
     */
    private double distence;
    private String receiveTel;
    private String receiveMobile;
    private String receiveName;
    private String receiveAddress;
    private int statusId;
    /**
     * orderTime, preTime, signTime, serverTime and snatchTime are independent longs; nothing here
     * derives one from another or checks their order.
     */
    private long orderTime;
    private long preTime;
    private long signTime;
    private long serverTime;
    /**
     * An int stored as given, with no range check.
     */
    private int reservation;
    private String receiveLongitude;
    private String receiveLatitude;
    /**
     * A plain int code with no range check here.
     */
    private int dispatchStatus;
    private long snatchTime;
    private int orderType;
    private int goodCount;
    private int aging;
    /**
     * Stored as given, not computed from preTime and serverTime in this class.
     */
    private long remainderMill;
    /**
     * Starts at 0, so getAdminDispatch returns a non-null value unless the field is written
     * directly. The int setter autoboxes its argument, so it cannot store null.
     */
    private Integer adminDispatch = 0;
    private String description;
    private int packageCount;
    private int weight;
    private int vloumn;
    /**
     * collectionMoney and goodsPrice are doubles, so money values are binary approximations and
     * need formatting before display.
     */
    private double collectionMoney;
    private String customerCode;
    /**
     * waybillCode and goodsPrice have getters only, so they hold what parsing put there, or null
     * and 0 otherwise.
     */
    private String waybillCode;
    private double goodsPrice;
    /**
     * Stored as given from the push message, with no check on its value.
     */
    private int socketCategory;
    /**
     * Defaults to 0, the unread value, so a newly parsed task counts as unread until this is set
     * otherwise.
     */
    private int localStatus;
    private String appertain;
    /**
     * Defaults to 0, which is neither 1 nor 2, so a new task is shown as neither taken by another
     * nor cancelled.
     */
    private int operatingType;
    /**
     * Starts false, and nothing in this class resets it, so a caller that sets it true must clear
     * it again.
     */
    private boolean loading;

    public long getTaskId() { return taskId; }
    public void setTaskId(long taskId) { this.taskId = taskId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getDeliveryId() { return deliveryId; }
    public void setDeliveryId(String deliveryId) { this.deliveryId = deliveryId; }
    public int getCustomerId() { return customerId; }
    public void setCustomerId(int customerId) { this.customerId = customerId; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getShopCode() { return shopCode; }
    public void setShopCode(String shopCode) { this.shopCode = shopCode; }
    public String getSendName() { return sendName; }
    public void setSendName(String sendName) { this.sendName = sendName; }
    public String getSendTel() { return sendTel; }
    public void setSendTel(String sendTel) { this.sendTel = sendTel; }
    public String getSendMobile() { return sendMobile; }
    public void setSendMobile(String sendMobile) { this.sendMobile = sendMobile; }
    public String getSendAddress() { return sendAddress; }
    public void setSendAddress(String sendAddress) { this.sendAddress = sendAddress; }
    public String getShopLatitude() { return shopLatitude; }
    public void setShopLatitude(String shopLatitude) { this.shopLatitude = shopLatitude; }
    public String getShopLongitude() { return shopLongitude; }
    public void setShopLongitude(String shopLongitude) { this.shopLongitude = shopLongitude; }
    public double getDistence() { return distence; }
    public void setDistence(double distence) { this.distence = distence; }
    public String getReceiveTel() { return receiveTel; }
    public void setReceiveTel(String receiveTel) { this.receiveTel = receiveTel; }
    public String getReceiveMobile() { return receiveMobile; }
    public void setReceiveMobile(String receiveMobile) { this.receiveMobile = receiveMobile; }
    public String getReceiveName() { return receiveName; }
    public void setReceiveName(String receiveName) { this.receiveName = receiveName; }
    public String getReceiveAddress() { return receiveAddress; }
    public void setReceiveAddress(String receiveAddress) { this.receiveAddress = receiveAddress; }
    public int getStatusId() { return statusId; }
    public void setStatusId(int statusId) { this.statusId = statusId; }
    public long getOrderTime() { return orderTime; }
    public void setOrderTime(long orderTime) { this.orderTime = orderTime; }
    public long getPreTime() { return preTime; }
    public void setPreTime(long preTime) { this.preTime = preTime; }
    public long getSignTime() { return signTime; }
    public void setSignTime(long signTime) { this.signTime = signTime; }
    public long getServerTime() { return serverTime; }
    public void setServerTime(long serverTime) { this.serverTime = serverTime; }
    public int getReservation() { return reservation; }
    public void setReservation(int reservation) { this.reservation = reservation; }
    public String getReceiveLongitude() { return receiveLongitude; }
    public void setReceiveLongitude(String receiveLongitude) { this.receiveLongitude = receiveLongitude; }
    public String getReceiveLatitude() { return receiveLatitude; }
    public void setReceiveLatitude(String receiveLatitude) { this.receiveLatitude = receiveLatitude; }
    public int getDispatchStatus() { return dispatchStatus; }
    public void setDispatchStatus(int dispatchStatus) { this.dispatchStatus = dispatchStatus; }
    public long getSnatchTime() { return snatchTime; }
    public void setSnatchTime(long snatchTime) { this.snatchTime = snatchTime; }
    public int getOrderType() { return orderType; }
    public void setOrderType(int orderType) { this.orderType = orderType; }
    public int getGoodCount() { return goodCount; }
    public void setGoodCount(int goodCount) { this.goodCount = goodCount; }
    public int getAging() { return aging; }
    public void setAging(int aging) { this.aging = aging; }
    public long getRemainderMill() { return remainderMill; }
    public void setRemainderMill(long remainderMill) { this.remainderMill = remainderMill; }
    public Integer getAdminDispatch() { return adminDispatch; }
    /**
     * Takes an int and autoboxes it while the getter returns Integer, so a value set through this
     * method always unboxes without null.
     */
    public void setAdminDispatch(int adminDispatch) { this.adminDispatch = adminDispatch; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getPackageCount() { return packageCount; }
    public void setPackageCount(int packageCount) { this.packageCount = packageCount; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getVloumn() { return vloumn; }
    public void setVloumn(int vloumn) { this.vloumn = vloumn; }
    public double getCollectionMoney() { return collectionMoney; }
    public void setCollectionMoney(double collectionMoney) { this.collectionMoney = collectionMoney; }
    public String getCustomerCode() { return customerCode; }
    public void setCustomerCode(String customerCode) { this.customerCode = customerCode; }
    public String getWaybillCode() { return waybillCode; }
    public double getGoodsPrice() { return goodsPrice; }
    public int getSocketCategory() { return socketCategory; }
    public void setSocketCategory(int socketCategory) { this.socketCategory = socketCategory; }
    public int getLocalStatus() { return localStatus; }
    public void setLocalStatus(int localStatus) { this.localStatus = localStatus; }
    public String getAppertain() { return appertain; }
    public void setAppertain(String appertain) { this.appertain = appertain; }
    public int getOperatingType() { return operatingType; }
    public void setOperatingType(int operatingType) { this.operatingType = operatingType; }
    public boolean isLoading() { return loading; }
    public void setLoading(boolean loading) { this.loading = loading; }
}
