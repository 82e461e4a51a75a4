/*
 * Read-only row describing a staff member and the bound device; with getters only,
 * reflection-based parsing such as Gson fills it by field name, and any key the reply omits stays
 * null.
 */
package com.jd.mrd.delivery.util;

/**
 * One member of the site's staff and the device the account is bound to (a row of
 * mrd/getStaffBySiteCode).
 */
public class CancelBindingPhoneNumber {

    private String staffNo;
    private String name;
    private String realName;
    private String deviceId;
    private String deviceName;

    public String getStaffNo() {
        return staffNo;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
