/*
 * Read-only gift record: a user pin, a gift count and a send time held as a long; it has no
 * setters.
 */
package com.jd.mrd.delivery.entity;

public class GiftBean {
    private String userPin;
    private int giftCount;
    private long sendTime;

    public String getUserPin() { return userPin; }
    public int getGiftCount() { return giftCount; }
    public long getSendTime() { return sendTime; }
}
