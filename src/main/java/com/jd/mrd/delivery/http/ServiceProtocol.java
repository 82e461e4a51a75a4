/*
 * Builds HttpSetting objects for server calls, each pairing a functionId with JSON parameters and,
 * in one overload, a host. getJoshHttpSetting sets the currentPage value in the JSON of an
 * existing setting; getadListHttpSetting maps a page index to the rtype value the server expects.
 * getImsi reads the SIM subscriber id from TelephonyManager.
 */
package com.jd.mrd.delivery.http;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口协议
 */
public class ServiceProtocol {

     public static final String sCharset = "UTF-8";

     public static final boolean LIST_NET = false;
     
    public static String KEY_CLIENTPLATFORM = "clientPlatform";
    public static int VALUE_CLIENTPLATFORM = 1; // 当平台为android时 表定义为1

    public static HttpSetting getJoshHttpSetting(HttpSetting joshhttpSetting,
            int currentPage) {

        // Params that are null would throw at the remove call below, which runs outside the try
        // block.
        JSONObject json = joshhttpSetting.getJsonParams();
        json.remove("currentPage");
        try {
            // put replaces any value stored under the same key, so after this call the parameters
            // hold only the new page.
            json.put("currentPage", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        joshhttpSetting.setJsonParams(json);

        return joshhttpSetting;
    }

    public static HttpSetting getadListHttpSetting(int rtype) {

        JSONObject json = new JSONObject();
        // 将页面序号映射为接口的rtype
        switch (rtype) {
        case 0:
            rtype = 2;
            break;
        case 1:
            rtype = 1;
            break;
        case 2:
            rtype = 3;
            break;
        default:
            break;
        }
        try {
            json.put("rtype", rtype);
            json.put(KEY_CLIENTPLATFORM, VALUE_CLIENTPLATFORM);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("adList");
        httpSetting.setJsonParams(json);

        return httpSetting;
    }

    public static HttpSetting getRecommendListHttpSetting(int rtype,
            int currentPage, int pageSize) {

        JSONObject json = new JSONObject();
        try {
            json.put("venderId", "27301");
           json.put("sortPin","demo_user");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("presorting/getUnHandlePresortingList");
        httpSetting.setJsonParams(json);

        return httpSetting;
    }

    public static HttpSetting getHttpSetting(JSONObject json, String functionId) {

        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId(functionId);
        httpSetting.setJsonParams(json);

        return httpSetting;
    }

    /**
     * Same as the two-argument overload, but also sets the host the request goes to.
     */
    public static HttpSetting getHttpSetting(JSONObject json, String host,
            String functionId) {

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setHost(host);
        httpSetting.setFunctionId(functionId);
        httpSetting.setJsonParams(json);

        return httpSetting;
    }

    /**
     * 获取imsi
     * 
     * @param context
     * @return
     */
    public static String getImsi(Context context) {
        TelephonyManager tel_Manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the READ_PHONE_STATE permission and can return null, for example when no SIM is
        // present.
        String imsi = tel_Manager.getSubscriberId();
        return imsi;
    }
}
