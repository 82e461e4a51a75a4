/*
 * Row for an order awaiting dispatch, holding ids, customer, sender and shop details, receiver
 * details, times, counts and the collection amount. Most fields are write-only. Only the ids, shop
 * code, addresses, order and pre times, aging and customer code can be read back; the rest are
 * stored but cannot be read through this class.
 */
package com.jd.mrd.delivery.entity;

/**
 * An O2O order waiting for an admin to assign it, read from table o2omessage.
 */
public class OrderDispatchTaskBean {
    private String orderId;
    private String deliveryId;
    /**
     * customerId and customerName have setters only, so their values are stored but never read
     * through this class.
     */
    private int customerId;
    private String customerName;
    private String shopCode;
    private String sendName;
    private String sendTel;
    private String sendMobile;
    private String sendAddress;
    /**
     * The shop and receiver coordinates are Strings with setters only, and no parsing or checking
     * happens here.
     */
    private String shopLatitude;
    private String shopLongitude;
    private String receiveTel;
    private String receiveMobile;
    private String receiveName;
    private String receiveAddress;
    private int statusId;
    /**
     * orderTime and preTime are longs, both readable and writable; nothing here relates them or
     * checks their order.
     */
    private long orderTime;
    private long preTime;
    private String receiveLongitude;
    private String receiveLatitude;
    private int orderType;
    private int goodCount;
    /**
     * aging is read and written as an int with no range check.
     */
    private int aging;
    /**
     * Has a setter only and is not computed from the other times here, so it holds whatever was
     * last set.
     */
    private long remainderMill;
    private String description;
    private int packageCount;
    private int weight;
    /**
     * weight and vloumn are set-only ints stored with no unit conversion.
     */
    private int vloumn;
    /**
     * The collection amount is a set-only double, so it is stored here but cannot be read back
     * through this class.
     */
    private double collectionMoney;
    private String customerCode;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getDeliveryId() { return deliveryId; }
    public void setDeliveryId(String deliveryId) { this.deliveryId = deliveryId; }
    public void setCustomerId(int customerId) { this.customerId = customerId; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getShopCode() { return shopCode; }
    public void setShopCode(String shopCode) { this.shopCode = shopCode; }
    public void setSendName(String sendName) { this.sendName = sendName; }
    public void setSendTel(String sendTel) { this.sendTel = sendTel; }
    public void setSendMobile(String sendMobile) { this.sendMobile = sendMobile; }
    public String getSendAddress() { return sendAddress; }
    public void setSendAddress(String sendAddress) { this.sendAddress = sendAddress; }
    public void setShopLatitude(String shopLatitude) { this.shopLatitude = shopLatitude; }
    public void setShopLongitude(String shopLongitude) { this.shopLongitude = shopLongitude; }
    public void setReceiveTel(String receiveTel) { this.receiveTel = receiveTel; }
    public void setReceiveMobile(String receiveMobile) { this.receiveMobile = receiveMobile; }
    public void setReceiveName(String receiveName) { this.receiveName = receiveName; }
    public String getReceiveAddress() { return receiveAddress; }
    public void setReceiveAddress(String receiveAddress) { this.receiveAddress = receiveAddress; }
    public void setStatusId(int statusId) { this.statusId = statusId; }
    public long getOrderTime() { return orderTime; }
    public void setOrderTime(long orderTime) { this.orderTime = orderTime; }
    public long getPreTime() { return preTime; }
    public void setPreTime(long preTime) { this.preTime = preTime; }
    public void setReceiveLongitude(String receiveLongitude) { this.receiveLongitude = receiveLongitude; }
    public void setReceiveLatitude(String receiveLatitude) { this.receiveLatitude = receiveLatitude; }
    public void setOrderType(int orderType) { this.orderType = orderType; }
    public void setGoodCount(int goodCount) { this.goodCount = goodCount; }
    public int getAging() { return aging; }
    public void setAging(int aging) { this.aging = aging; }
    public void setRemainderMill(long remainderMill) { this.remainderMill = remainderMill; }
    public void setDescription(String description) { this.description = description; }
    public void setPackageCount(int packageCount) { this.packageCount = packageCount; }
    public void setWeight(int weight) { this.weight = weight; }
    public void setVloumn(int vloumn) { this.vloumn = vloumn; }
    public void setCollectionMoney(double collectionMoney) { this.collectionMoney = collectionMoney; }
    public String getCustomerCode() { return customerCode; }
    public void setCustomerCode(String customerCode) { this.customerCode = customerCode; }
}
