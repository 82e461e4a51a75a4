/*
 * Write-only record for one coupon grant. Every value, including the quantity, is a String and
 * there are no getters.
 */
package com.jd.mrd.delivery.entity;

/**
 * One coupon grant line, sent as JSON (Gson) with these field names as keys.
 */
public class GrantCoupon {
    private String erpName;
    private String coupon;
    /**
     * Because this is a String, Gson writes the quantity quoted, for example "5", not as a JSON
     * number.
     */
    private String quantity;
    private String remark;

    public void setErpName(String erpName) { this.erpName = erpName; }
    public void setCoupon(String coupon) { this.coupon = coupon; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public void setRemark(String remark) { this.remark = remark; }
}
