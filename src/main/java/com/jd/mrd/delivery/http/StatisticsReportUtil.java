/*
 * Builds the device and client description attached to report requests: a cached query-string
 * fragment with uuid, client version, brand, model, OS version and screen size, plus a JSON
 * device-info string. getReportString takes the fragment from getParamStr, which builds it once
 * from readDeviceUUID and getParamStrWithOutDeviceUUID and keeps it in static fields until
 * clearParamStr resets them. The device UUID joins the device id and Wi-Fi MAC with a dash. The
 * MAC comes from an asynchronous listener, and the caller blocks on that listener's monitor until
 * the callback sets the ready flag. Valid UUIDs are stored in shared preferences, and the cart
 * UUID is derived from one.
 */
package com.jd.mrd.delivery.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.NetUtils;
import com.jd.mrd.delivery.util.SharePreUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReportUtil {

    private static final String TAG = "StatisticsReportUtil";

    private static final String SHOPPING_CART_UUID = "shoppingCartUUID";

    private static final String DEVICE_INFO_STR = "deviceInfoStr";


    /**
     * 设备标识id
     */
    private static final String DEVICE_INFO_UUID = "uuid";



    /**
     * Set by the MAC callback even when the MAC is null; readDeviceUUID checks it under the
     * listener's lock so it never waits for a callback that already ran.
     */
    private static boolean already = false;

    /**
     * mac地址
     */
    private static String macAddress;

    private static String deivceUUID;

    /**
     * Inside this anonymous class, this is the listener itself, so setMacAddress locks and
     * notifies the same monitor readDeviceUUID waits on.
     */
    private static CommonUtil.MacAddressListener macAddressListener = new CommonUtil.MacAddressListener() {
        public void setMacAddress(String mac) {
            synchronized (this) {
                macAddress = mac;
                already = true;
                this.notifyAll();
            }
        }

    };

    /**
     * Cached uuid-plus-device fragment; null or empty means it must be rebuilt, as does
     * paramStrWithOutDeviceUUID below.
     */
    private static String paramStr;



    private static String paramStrWithOutDeviceUUID;


    /**
     * 设备信息JSON串，包含内容有
     * 1.uuid
     * 2.platform Number 105-android
     * 3.brand String 品牌
     * 4.model String 型号
     * 5.screen String 屏幕分辨率 高*宽
     * 6.clientVersion String 版本号
     * 7.osVersion String 平台版本号
     * 8.nettype String 网络类型
     * @return
     */
    public static String getDeviceInfoStr() {
        JSONObject json = new JSONObject();
        // Exceptions are only printed, so the returned JSON keeps whatever keys were added before
        // the failure.
        try {
            json.put(DEVICE_INFO_UUID,  (String)null);
            json.put("platform", Constants.PLATFORM);
            //品牌（三星）
            json.put("brand", spilitSubString(Build.MANUFACTURER, 12));
            //型号（I9500）
            json.put("model", spilitSubString(Build.MODEL, 12));
            Display display = ((WindowManager) JDSendApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            json.put("screen", display.getHeight() + "*" + display.getWidth());
            json.put("clientVersion", getSoftwareVersionName());
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("nettype", getNetworkTypeName(JDSendApp.getInstance()));
            JDLog.d(TAG, "getDeviceInfoStr() return -->> " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Keeps the result of the last connected entry in the list: the TelephonyManager network type
     * code as text for mobile, WIFI for Wi-Fi, otherwise UNKNOWN. No connected entry, or any
     * exception in the loop, also gives UNKNOWN.
     */
    public static String getNetworkTypeName(Context myContext){
        ConnectivityManager cm = (ConnectivityManager)myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);
        String netString=null;

        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        try {
            for(int i=0;i<netinfo.length;i++){
                if(netinfo[i].isConnected()){
                    // Upper-casing makes the match case-insensitive, and contains lets names such
                    // as MOBILE_MMS count as mobile.
                    if(netinfo[i].getTypeName().toUpperCase().contains("MOBILE")){
                        netString=tm.getNetworkType()+"";
                    }else if(netinfo[i].getTypeName().toUpperCase().contains("WIFI")){
                        netString="WIFI";
                    }
                    else{
                        netString="UNKNOWN";
                    }
                }
            }
        } catch (Exception e) {
            netString="UNKNOWN";
        }

        if(netString==null){
            netString = "UNKNOWN";
        }
        return netString;
    }

    public static final String REPORT_PARAM_NETWORK_TYPE = "&networkType=";
    public static final String REPORT_PARAM_LBS_AREA = "&area=";
    /**
     *获取上报参数字串
     * @return
     */
    public static String getReportString(boolean mustDeviceUUID,boolean isUseJDClient) {
        // isUseJDClient only affects the first build after start-up or clearParamStr; later calls
        // return the cached fragment regardless.
        String reportString = getParamStr(isUseJDClient);
        StringBuffer sbNet = new StringBuffer();
        sbNet.append(reportString);
        // Network type and ticket are appended on every call and never cached; with no app
        // instance or user the ticket value is empty.
        sbNet.append(REPORT_PARAM_NETWORK_TYPE).append(NetUtils.getNetworkType());
        if(JDSendApp.getInstance()!=null&&JDSendApp.getInstance().getUserInfo()!=null){
            sbNet.append("&ticket=" + JDSendApp.getInstance().getUserInfo().getTicket());
        }else{
            sbNet.append("&ticket=");
        }

        JDLog.i(TAG, "getReportString-->>" + reportString);
        return sbNet.toString();
    }


    private static String getParamStr(boolean isUseJdClient) {
        // An empty cache is rebuilt, which re-runs readDeviceUUID and may block on the MAC lookup.
        if (!TextUtils.isEmpty(paramStr)) {
            JDLog.d(TAG, "getParamStr() -->> " + paramStr);
            return paramStr;
        } else {
            StringBuffer sb = new StringBuffer();
            //设备唯一标识
            sb.append("&uuid=").append(readDeviceUUID());
            sb.append(getParamStrWithOutDeviceUUID(isUseJdClient));
            paramStr = sb.toString();
            JDLog.d(TAG, "getParamStr() create -->> " + paramStr);
            return paramStr;
        }
    }


    /**
     * Returns deviceId-mac with separators stripped, e.g. id ab-12 and MAC 00:1A:2B give
     * ab12-001A2B. A missing part leaves its side of the dash empty, so with neither the result is
     * a lone dash.
     */
    public static String readDeviceUUID() {
        JDLog.d(TAG, "readDeviceUUID() create -->> ");
        StringBuilder deivceUUID = new StringBuilder();
        String deviceId = CommonUtil.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId.trim().replaceAll("-", "");
        }
        // A cached MAC skips both the lookup and the wait.
        String wifiMAC = macAddress;
        if (wifiMAC == null) {
            // The lookup starts before the lock is taken; if its callback finishes first, already
            // is true and no wait happens.
            CommonUtil.getLocalMacAddress(macAddressListener);
            synchronized (macAddressListener) {
                try {
                    if (!already) {
                        JDLog.d(TAG, "mac wait start -->> ");
                        // wait releases the listener's monitor so setMacAddress can enter it, and
                        // returns after its notifyAll.
                        macAddressListener.wait();
                        JDLog.d(TAG, "mac wait end -->> ");
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the code goes on with whatever macAddress holds, possibly
                    // null.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (macAddress == null) {
                wifiMAC = "";
            } else {
                wifiMAC = macAddress;
            }
        }
        if (!TextUtils.isEmpty(wifiMAC)) {
            wifiMAC = wifiMAC.trim().replaceAll("-|\\.|:", "");
        }
        if (!TextUtils.isEmpty(deviceId)) {
            deivceUUID.append(deviceId);
        }
        deivceUUID.append("-");
        if (!TextUtils.isEmpty(wifiMAC)) {
            deivceUUID.append(wifiMAC);
        }
        String deivceUUIDStr = deivceUUID.toString();
        // Only a UUID with a non-empty MAC part is stored; the value is returned either way.
        if (isValidDeviceUUID(deivceUUIDStr)) {
            JDLog.d(TAG, "readDeviceUUID() write -->> ");
            try {
                SharedPreferences sharedPreferences = SharePreUtil.getJdSharedPreferences();
                sharedPreferences.edit().putString(DEVICE_INFO_UUID, deivceUUIDStr).commit();
            } catch (Exception e) {
                JDLog.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        JDLog.d(TAG, "readDeviceUUID() create deivceUUID -->> " + deivceUUIDStr);
        return deivceUUIDStr;
    }


    private static String getParamStrWithOutDeviceUUID(boolean isUseJdClient) {
        if (!TextUtils.isEmpty(paramStrWithOutDeviceUUID)) {
            JDLog.d(TAG, "getParamStrWithOutDeviceUUID() -->> " + paramStrWithOutDeviceUUID);
            return paramStrWithOutDeviceUUID;
        } else {
            StringBuffer sb = new StringBuffer();
            //应用客户端版本
            if(isUseJdClient){
                sb.append("&clientVersion=").append(Constants.CLINET_VERSION_JD);
                //平台
                sb.append("&client=").append(Constants.CLINET_JD);

            }else{
                sb.append("&clientVersion=").append(spilitSubString(getSoftwareVersionName(), 12));
                //平台
                sb.append("&client=").append(Constants.CLINET);

            }
            // Brand and model are cut to 12 characters, then spaces are removed: ABC DEF GHI JKL
            // becomes ABC DEF GHI and then ABCDEFGHI. An exception skips whichever of the two was
            // not yet appended, and the rest is still built.
            try {
                //设备型号
                String brand = spilitSubString(Build.MANUFACTURER, 12).replaceAll(" ", "");
                sb.append("&d_brand=").append(brand);
                String model = spilitSubString(Build.MODEL, 12).replaceAll(" ", "");
                sb.append("&d_model=").append(model);
            } catch (Exception e) {
                JDLog.e(TAG, "getParamStrWithOutDeviceUUID-->>Exception：" + e.getMessage());
            }
            //系统版本
            sb.append("&osVersion=").append(spilitSubString(Build.VERSION.RELEASE, 12));
            //分辨率
            Display display = ((WindowManager) JDSendApp.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            sb.append("&screen=").append(display.getHeight() + "*" + display.getWidth());
            paramStrWithOutDeviceUUID = sb.toString();
            JDLog.d(TAG, "getParamStrWithOutDeviceUUID() create -->> " + paramStrWithOutDeviceUUID);
            return paramStrWithOutDeviceUUID;
        }
    }


    public static String getType() {
        String type = "test";
        return type;
    }

    public static String getScreenSize() {
        Display display = ((WindowManager) JDSendApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight() + "*" + display.getWidth();
    }

    public static String getPlantform() {
        return "androidst";
    }

    public static String getAppVersionName() {
        return spilitSubString(getSoftwareVersionName(), 12);
    }

    public static String getAppName() {
        return "stuan";
    }

    /**
     * Returns null when the lookup throws; the version getters map that to 0 or an empty name.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            Context cxt = JDSendApp.getInstance();
            packageInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
        } catch (Exception e) {
        }
        return packageInfo;
    }

    /**
     * 應用版本号
     *
     * @return
     */
    public static int getSoftwareVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getVersionName() {
        return spilitSubString(getSoftwareVersionName(), 12);
    }

    /**
     * 應用版本名
     *
     * @return
     */
    public static String getSoftwareVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * Keeps at most subIndex characters; null or shorter values come back unchanged, e.g. a
     * 14-character value with 12 loses its last 2.
     */
    private static String spilitSubString(String value, int subIndex) {
        try {
            if ((value != null) && (value.length() > subIndex)) {
                value = value.substring(0, subIndex);
            }
        } catch (Exception e) {
            JDLog.e(TAG, "spilitSubString-->>Exception：" + e.getMessage());
        }
        return value;
    }

    /**
     * 清理参数
     */
    public static void clearParamStr() {
        // A non-null cached MAC is kept, so a rebuild re-reads the device id without another MAC
        // lookup or wait.
        paramStr = null;
        paramStrWithOutDeviceUUID = null;
    }

    /**
     * 获取购物车Uuid
     */
    public static String readCartUUID() {
        // Created once and then reused: the device UUID followed directly by a random UUID with no
        // separator, e.g. ab12-001A2B plus a 36-character random value.
        SharedPreferences sharedPreferences = SharePreUtil.getJdSharedPreferences();
        String cartUuid = sharedPreferences.getString(SHOPPING_CART_UUID, null);
        if (TextUtils.isEmpty(cartUuid)) {
            cartUuid = readDeviceUUID();
            cartUuid += UUID.randomUUID();
            sharedPreferences.edit().putString(SHOPPING_CART_UUID, cartUuid).commit();
        }
        return cartUuid;
    }

    /**
     * Java's split drops trailing empty pieces, so ab12- yields one piece and is invalid, while
     * -001A2B yields an empty and a non-empty piece and is valid.
     */
    private static boolean isValidDeviceUUID(String deivceUUID) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(deivceUUID)) {
            String[] splitUUID = deivceUUID.split("-");
            if (splitUUID.length > 1) {
                isValid = !TextUtils.isEmpty(splitUUID[1]);
            }
        }
        return isValid;
    }

}
