/*
 * Mutable staff profile with number, login name, real name, site, role, phone, photo and sig. All
 * are Strings with plain getters and setters and no validation.
 */
package com.jd.mrd.delivery.entity;

public class LocalStaffInfo {
    private String staffNo;
    /**
     * Kept separately from realName; each is set on its own, and nothing here keeps the two in
     * step.
     */
    private String name;
    private String realName;
    private String siteName;
    private String roleName;
    private String phone;
    private String photo;
    /**
     * Stored and returned unchanged, with no check on its form or length.
     */
    private String sig;

    public String getStaffNo() { return staffNo; }
    public void setStaffNo(String staffNo) { this.staffNo = staffNo; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getSig() { return sig; }
    public void setSig(String sig) { this.sig = sig; }
}
