package com.jd.mrd.delivery.entity;

public class StaffInfo {
    private float staffStar;
    private String staffName;
    private String siteName;
    private String smallStaffPhoto;

    public float getStaffStar() { return staffStar; }
    public void setStaffStar(float staffStar) { this.staffStar = staffStar; }
    public String getStaffName() { return staffName; }
    public void setStaffName(String staffName) { this.staffName = staffName; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getSmallStaffPhoto() { return smallStaffPhoto; }
    public void setSmallStaffPhoto(String smallStaffPhoto) { this.smallStaffPhoto = smallStaffPhoto; }
}
