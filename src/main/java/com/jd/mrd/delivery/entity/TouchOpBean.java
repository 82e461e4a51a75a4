/*
 * Mutable holder whose three fields all have setters, so it can be filled by a JSON helper or
 * built by hand. orderStatus stays 0 until the handler sets it, so 0 means no outcome has been
 * recorded yet.
 */
package com.jd.mrd.delivery.entity;

/**
 * A reach or refuse push for one waybill (JSONHelper); orderStatus is set by the handler.
 */
public class TouchOpBean {
    private String waybillCode;
    private String opeUserId;
    private int orderStatus;

    public String getWaybillCode() { return waybillCode; }
    public void setWaybillCode(String waybillCode) { this.waybillCode = waybillCode; }
    public String getOpeUserId() { return opeUserId; }
    public void setOpeUserId(String opeUserId) { this.opeUserId = opeUserId; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
}
