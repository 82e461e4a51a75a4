/*
 * Read-only order record filled from JSON: Gson sets the private fields by reflection, so each
 * field name must match its JSON key, and the getters only read the values back. With no setters,
 * a parsed order keeps exactly the values it arrived with.
 */
package com.jd.mrd.delivery.entity;

/**
 * A grabbed O2O order (Gson): statusId 2 waiting for pickup, 3 out for delivery;
 * adminDispatch 3 marks an order an admin assigned.
 */
public class OrderTaskDTO2 {
    private String deliveryId;
    private String orderId;
    /**
     * A missing key leaves statusId at 0, which is neither of the two statuses named above; every
     * other int and long field also reads 0 when absent.
     */
    private int statusId;
    private long preTime;
    private int aging;
    private long snatchTime;
    private int adminDispatch;
    /**
     * Coordinates are kept as the strings received, so any numeric use needs parsing, and a
     * missing key gives null.
     */
    private String shopLatitude;
    private String shopLongitude;
    private String receiveLatitude;
    private String receiveLongitude;
    private String sendAddress;
    private String receiveAddress;
    private String sendMobile;
    private String sendTel;
    private String receiveMobile;
    private String receiveTel;

    public String getDeliveryId() { return deliveryId; }
    public String getOrderId() { return orderId; }
    public int getStatusId() { return statusId; }
    public long getPreTime() { return preTime; }
    public int getAging() { return aging; }
    public long getSnatchTime() { return snatchTime; }
    public int getAdminDispatch() { return adminDispatch; }
    public String getShopLatitude() { return shopLatitude; }
    public String getShopLongitude() { return shopLongitude; }
    public String getReceiveLatitude() { return receiveLatitude; }
    public String getReceiveLongitude() { return receiveLongitude; }
    public String getSendAddress() { return sendAddress; }
    public String getReceiveAddress() { return receiveAddress; }
    public String getSendMobile() { return sendMobile; }
    public String getSendTel() { return sendTel; }
    public String getReceiveMobile() { return receiveMobile; }
    public String getReceiveTel() { return receiveTel; }
}
