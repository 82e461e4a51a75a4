/*
 * The courier's profile, Serializable so it can be stored and restored whole. Most fields only
 * have getters and are fixed once parsed, while ticket and admin have setters because they come
 * from other replies after parsing.
 */
package com.jd.mrd.delivery.entity;

import java.io.Serializable;

/**
 * The signed-in courier, parsed from login's data.userinfo and kept by UserBeanSaveUtil. ticket
 * comes from data.ticket and admin from /mrd/isAdmin; isUnBindFlag shows the 京牛管理 row.
 */
public class UserInfoBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored copies readable after compatible class changes;
     * changing it makes those old copies fail to deserialize.
     */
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
    public String getRealName() { return realName; }
    public String getStaffNo() { return staffNo; }
    public String getSiteCode() { return siteCode; }
    public String getSiteName() { return siteName; }
    public int getOrgId() { return orgId; }
    public String getPhoto() { return photo; }
    public String getTicket() { return ticket; }
    public void setTicket(String ticket) { this.ticket = ticket; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    /**
     * Callers must use this exact name; it returns the isUnBindFlag field, which is false when the
     * reply never set it.
     */
    public boolean getisUnBindFlag() { return isUnBindFlag; }
}
