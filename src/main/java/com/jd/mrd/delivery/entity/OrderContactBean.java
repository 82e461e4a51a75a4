/*
 * Customer contact row with pinyin search keys, addresses, mobile, distance, dial count and
 * status, plus text coordinates. The int constructor builds a test row. getDoubleLat and
 * getDoubleLng turn the text coordinates into numbers, returning 0 for bad input.
 */
package com.jd.mrd.delivery.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One customer to contact (table orderContact). orderStaus 0 open, 1 refused, 2 reached;
 * distance is in metres from the saved location; lat and lng are text, "0" when unknown.
 */
public class OrderContactBean {
    private String deliveryId;
    private String orderId;
    private String receiveName;
    private String nameAllPinyin;
    private String nameFirstLetter;
    /**
     * Written by setNameAllPinyinSplit and read by getNameAllPinyinIdxs; the two accessor names
     * differ.
     */
    private String nameAllPinyinIdxs;
    private String receiveAddress;
    private String secretAddress;
    private String receiveMobile;
    /**
     * Derived from deliveryId only in the test constructor; elsewhere it is whatever its setter
     * was given.
     */
    private String finalFourDeliveryId;
    /**
     * An int, so any fraction of a metre is lost when the distance is set.
     */
    private int distance;
    private int dialCount;
    /**
     * A plain int; values outside 0 to 2 are stored without any check.
     */
    private int orderStaus;
    private int waybillSign;
    private int repeate;
    private String opeUserId;
    /**
     * Both start as "0", so getDoubleLat and getDoubleLng return 0.0 when no position was saved.
     */
    private String lat = "0";
    private String lng = "0";
    private String createTime;
    private String createTimeDate;

    public OrderContactBean() {
    }

    /**
     * Test row number i, created now.
     */
    public OrderContactBean(int i) {
        // i is appended to a fixed prefix, so i = 5 gives "990000000005" and i = 12 gives
        // "9900000000012", which is one character longer.
        deliveryId = "99000000000" + i;
        // Takes the last four characters, so "990000000005" gives "0005" and "9900000000012" gives
        // "0012".
        finalFourDeliveryId = deliveryId.substring(deliveryId.length() - 4);
        receiveName = "测试" + i;
        nameAllPinyin = "ceshi" + i;
        nameFirstLetter = "cs" + i;
        receiveAddress = "测试路" + i + "号";
        // Uses the same text as receiveAddress, so the secret and plain addresses always match in
        // test rows.
        secretAddress = receiveAddress;
        // Appending i lengthens the number once i reaches 10: i = 5 gives eleven digits and i = 10
        // gives twelve.
        receiveMobile = "1380000000" + i;
        // Formats the current time in the device's default time zone. createTime, distance, status
        // and dial count are left at null or 0.
        createTimeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String getDeliveryId() { return deliveryId; }
    public void setDeliveryId(String deliveryId) { this.deliveryId = deliveryId; }
    public String getOrderId() { return orderId; }
    public String getReceiveName() { return receiveName; }
    public void setReceiveName(String receiveName) { this.receiveName = receiveName; }
    public String getNameAllPinyin() { return nameAllPinyin; }
    public void setNameAllPinyin(String nameAllPinyin) { this.nameAllPinyin = nameAllPinyin; }
    public String getNameFirstLetter() { return nameFirstLetter; }
    public void setNameFirstLetter(String nameFirstLetter) { this.nameFirstLetter = nameFirstLetter; }
    public String getNameAllPinyinIdxs() { return nameAllPinyinIdxs; }
    public void setNameAllPinyinSplit(String nameAllPinyinIdxs) { this.nameAllPinyinIdxs = nameAllPinyinIdxs; }
    public String getReceiveAddress() { return receiveAddress; }
    public void setReceiveAddress(String receiveAddress) { this.receiveAddress = receiveAddress; }
    public String getSecretAddress() { return secretAddress; }
    public void setSecretAddress(String secretAddress) { this.secretAddress = secretAddress; }
    public String getReceiveMobile() { return receiveMobile; }
    public void setReceiveMobile(String receiveMobile) { this.receiveMobile = receiveMobile; }
    public String getFinalFourDeliveryId() { return finalFourDeliveryId; }
    public void setFinalFourDeliveryId(String finalFourDeliveryId) { this.finalFourDeliveryId = finalFourDeliveryId; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getDialCount() { return dialCount; }
    public void setDialCount(int dialCount) { this.dialCount = dialCount; }
    public int getOrderStaus() { return orderStaus; }
    public void setOrderStaus(int orderStaus) { this.orderStaus = orderStaus; }
    public int getWaybillSign() { return waybillSign; }
    public void setWaybillSign(int waybillSign) { this.waybillSign = waybillSign; }
    public void setRepeate(int repeate) { this.repeate = repeate; }
    public void setOpeUserId(String opeUserId) { this.opeUserId = opeUserId; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getCreateTimeDate() { return createTimeDate; }
    public void setCreateTimeDate(String createTimeDate) { this.createTimeDate = createTimeDate; }

    /**
     * 0 when lat is not a number.
     */
    public double getDoubleLat() {
        try {
            // parseDouble throws on null and on non-numeric text, and the catch returns 0, so
            // "39.9" gives 39.9 and "abc" gives 0.
            return Double.parseDouble(lat);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same parse as getDoubleLat, applied to lng; a bad value and a real 0 both come back as 0 and
     * cannot be told apart.
     */
    public double getDoubleLng() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
            return 0;
        }
    }
}
