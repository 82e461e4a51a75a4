/*
 * Read-only order detail with receiver, shop, collection amount and remark fields. It has no
 * setters, so unfilled fields read as null or 0.
 */
package com.jd.mrd.delivery.entity;

/**
 * One O2O order as the order detail page shows it (Gson); orderTime is epoch ms as text.
 */
public class OrderDetail {
    private String deliveryId;
    private String receiveName;
    private String receiveAddress;
    private String receiveMobile;
    private String orderId;
    private String aginStr;
    /**
     * Held as text and returned unchanged; a non-numeric value only fails when a caller parses it.
     */
    private String orderTime;
    /**
     * A double, so amounts such as 0.1 are held as binary approximations and need formatting
     * before display.
     */
    private double collectionMoney;
    private String orderMark;
    private String shopName;
    private String shopAddress;
    private String shopTel;

    public String getDeliveryId() { return deliveryId; }
    public String getReceiveName() { return receiveName; }
    public String getReceiveAddress() { return receiveAddress; }
    public String getReceiveMobile() { return receiveMobile; }
    public String getOrderId() { return orderId; }
    public String getAginStr() { return aginStr; }
    public String getOrderTime() { return orderTime; }
    public double getCollectionMoney() { return collectionMoney; }
    public String getOrderMark() { return orderMark; }
    public String getShopName() { return shopName; }
    public String getShopAddress() { return shopAddress; }
    public String getShopTel() { return shopTel; }
}
