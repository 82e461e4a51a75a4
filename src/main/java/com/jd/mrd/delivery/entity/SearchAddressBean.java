/*
 * Mutable pair of an address name and an order count with plain accessors; a new bean holds null
 * and 0 until set.
 */
package com.jd.mrd.delivery.entity;

public class SearchAddressBean {
    private String addressName;
    private int ordCount;

    public String getAddressName() { return addressName; }
    public void setAddressName(String addressName) { this.addressName = addressName; }
    public int getOrdCount() { return ordCount; }
    public void setOrdCount(int ordCount) { this.ordCount = ordCount; }
}
