/*
 * Read-only staff profile of a float star rating, two names and a photo reference; with no
 * setters, only reflection-based parsing can fill it.
 */
package com.jd.mrd.delivery.entity;

public class StaffInfo {
    private float staffStar;
    private String staffName;
    private String siteName;
    private String smallStaffPhoto;

    public float getStaffStar() { return staffStar; }
    public String getStaffName() { return staffName; }
    public String getSiteName() { return siteName; }
    public String getSmallStaffPhoto() { return smallStaffPhoto; }
}
