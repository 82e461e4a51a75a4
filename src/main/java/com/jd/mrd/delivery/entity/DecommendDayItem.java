/*
 * Read-only holder of an activity's image source, link, name and QR code link; with no setters,
 * unfilled fields read as null.
 */
package com.jd.mrd.delivery.entity;

public class DecommendDayItem {
    private String imgSrc;
    private String url;
    private String activityName;
    private String qrCodeUrl;

    public String getImgSrc() { return imgSrc; }
    public String getUrl() { return url; }
    public String getActivityName() { return activityName; }
    public String getQrCodeUrl() { return qrCodeUrl; }
}
