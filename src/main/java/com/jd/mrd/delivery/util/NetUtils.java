package com.jd.mrd.delivery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.mrd.delivery.JDSendApp;

public class NetUtils {

    public static boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(JDSendApp.getInstance());
    }

    /** "wifi", "mobile"... or "none" without a connection. */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) JDSendApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase();
    }
}
