/*
 * Network helpers: isNetworkAvailable is true only when an active network exists and is connected;
 * a missing ConnectivityManager or no active network gives false.
 */
package com.jd.mrd.delivery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    /** Set by the pages that check the network on opening. */
    public static boolean isNoNetMode = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
