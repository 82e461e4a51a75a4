/*
 * Looks up this app's own package info with no flags and returns its versionName.
 */
package com.jd.mrd.common.device;

import android.content.Context;

/**
 * 设备与客户端信息
 */
public class DeviceUtils {

    /**
     * The app's versionName; "" if the package cannot be read.
     */
    public static String getClientVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
