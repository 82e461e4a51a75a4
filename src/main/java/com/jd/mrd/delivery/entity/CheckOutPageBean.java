/*
 * Carries the details of whose home page to open from one screen to the next. Being Serializable
 * lets it travel as an Intent extra. It holds the target's staff number, name and sig, a local
 * flag, and userStaffNo.
 */
package com.jd.mrd.delivery.entity;

import java.io.Serializable;

/**
 * Whose home page OtherHomePage opens (Intent extra "Check_Out_Key").
 */
public class CheckOutPageBean implements Serializable {
    /**
     * Fixed, so stored copies still read back after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private String staffNo;
    private String staffName;
    private String sig;
    private boolean local;
    private String userStaffNo;

    public String getStaffNo() { return staffNo; }
    public void setStaffNo(String staffNo) { this.staffNo = staffNo; }
    public String getStaffName() { return staffName; }
    public void setStaffName(String staffName) { this.staffName = staffName; }
    public String getSig() { return sig; }
    public void setSig(String sig) { this.sig = sig; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }
    public String getUserStaffNo() { return userStaffNo; }
    public void setUserStaffNo(String userStaffNo) { this.userStaffNo = userStaffNo; }
}
