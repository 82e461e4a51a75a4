package com.jd.mrd.delivery.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.http.Constants;

/**
 * The app's preference files. The get/save helpers read and write the jd file
 * (Constants.JDSEND_SHARE_PREFERENCE).
 */
public class SharePreUtil {

    private static final String ACCESS_TOKEN = "access_token";

    private static SharedPreferences get(String name) {
        return JDSendApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getJdSharedPreferences() {
        return get(Constants.JDSEND_SHARE_PREFERENCE);
    }

    /** The same file JSFRequest opens by name. */
    public static SharedPreferences getLoginRemeberSharedPreferences() {
        return get("login_remeber");
    }

    public static SharedPreferences getGesturePasswordSharedPreferences() {
        return get("gesture_password");
    }

    public static int getIntToSharePreference(String key, int defValue) {
        return getJdSharedPreferences().getInt(key, defValue);
    }

    public static void saveIntToSharePreference(String key, int value) {
        getJdSharedPreferences().edit().putInt(key, value).commit();
    }

    public static long getLongToSharePreference(String key, long defValue) {
        return getJdSharedPreferences().getLong(key, defValue);
    }

    public static void saveLongtToSharePreference(String key, long value) {
        getJdSharedPreferences().edit().putLong(key, value).commit();
    }

    /** null when the key was never saved. */
    public static String getStringToSharePreference(String key) {
        return getJdSharedPreferences().getString(key, null);
    }

    public static void saveStringToSharePreference(String key, String value) {
        getJdSharedPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBooleanToSharePreference(String key, boolean defValue) {
        return getJdSharedPreferences().getBoolean(key, defValue);
    }

    public static void saveBooleanToSharePreference(String key, boolean value) {
        getJdSharedPreferences().edit().putBoolean(key, value).commit();
    }

    /** A null token removes the saved one. */
    public static void setAccessToken(String token) {
        saveStringToSharePreference(ACCESS_TOKEN, token);
    }

    public static String getAccessToken() {
        return getStringToSharePreference(ACCESS_TOKEN);
    }
}
