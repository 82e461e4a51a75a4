package com.jd.mrd.delivery.entity;

import java.io.Serializable;

/**
 * The signed-in courier, parsed from login's data.userinfo and kept by UserBeanSaveUtil. ticket
 * comes from data.ticket and admin from /mrd/isAdmin; isUnBindFlag shows the 京牛管理 row.
 */
public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String realName;
    private String staffNo;
    private String siteCode;
    private String siteName;
    private int orgId;
    private String photo;
    private String ticket;
    private boolean admin;
    private boolean isUnBindFlag;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getStaffNo() { return staffNo; }
    public void setStaffNo(String staffNo) { this.staffNo = staffNo; }
    public String getSiteCode() { return siteCode; }
    public void setSiteCode(String siteCode) { this.siteCode = siteCode; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getTicket() { return ticket; }
    public void setTicket(String ticket) { this.ticket = ticket; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public boolean getisUnBindFlag() { return isUnBindFlag; }
    public void setIsUnBindFlag(boolean isUnBindFlag) { this.isUnBindFlag = isUnBindFlag; }
}
