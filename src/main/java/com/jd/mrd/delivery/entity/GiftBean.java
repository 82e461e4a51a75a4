package com.jd.mrd.delivery.entity;

public class GiftBean {
    private String userPin;
    private int giftCount;
    private long sendTime;

    public String getUserPin() { return userPin; }
    public void setUserPin(String userPin) { this.userPin = userPin; }
    public int getGiftCount() { return giftCount; }
    public void setGiftCount(int giftCount) { this.giftCount = giftCount; }
    public long getSendTime() { return sendTime; }
    public void setSendTime(long sendTime) { this.sendTime = sendTime; }
}
