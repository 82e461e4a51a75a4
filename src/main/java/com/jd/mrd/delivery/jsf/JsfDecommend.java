/*
 * Fetches the activity list for the current user's site and hands it to a listener. It builds a
 * JSFRequest with the recommend token and fills in service, method and alias. It then serializes
 * site, staff, app and source values to JSON under param and queues the request with
 * BaseManagment. On success the data field is parsed a second time, and Gson maps its
 * jnActivitieList array to DecommendDayItem objects.
 */
package com.jd.mrd.delivery.jsf;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.DecommendDayItem;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.util.TestConfig;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsfDecommend {

    public static void getJNActivityList(final Context context, final JsfDecommendListener listener) {

        // Without a context or listener nothing is sent.
        if (context == null || listener == null) return;

        JSFRequest<String> request = new JSFRequest<String>(JsfConstant.recommend_token);
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("service", JsfConstant.recommendService);
        bodyMap.put("method", JsfConstant.recommend_getJNActivityList);
        bodyMap.put("alias", JsfConstant.recommend_alias);

        Map<String, Object> map = new HashMap<String, Object>();

        UserInfoBean info;
        // With test data on, fixed site and staff values and phoneType 1 replace the logged-in
        // user's values and phoneType 2.
        if (!TestConfig.isUseTestData) {
            info = JDSendApp.getInstance().getUserInfo();
            map.put("siteId", info.getSiteCode());
            map.put("staffNo", info.getStaffNo());
            map.put("appId", 41);
            map.put("phoneType", 2);
            map.put("source", "JN_SOURCE");
        }else{
            map.put("siteId", 667);
            map.put("staffNo", 20138);
            map.put("appId", 41);
            map.put("phoneType", 1);
            map.put("source", "JN_SOURCE");
        }

        JSFUtils jsfBase = new JSFUtils();
        String json = jsfBase.changeParmToJsonStr(map);
        bodyMap.put("param", json);
        // JSFRequest's override adds the app id and gateway fields here.
        request.setBodyMap(bodyMap);

        request.setCallBack(new IHttpCallBack() {
            @Override
            public void onStartCallBack(String tag) {

            }

            @Override
            public void onCancelCallBack(String tag) {

            }

            @Override
            public <T> void onSuccessCallBack(T t, String tag) {

                String resultJsonStr = (String) t;

                try {

                    JSONObject jsonObject = new JSONObject(resultJsonStr);
                    // getString returns data as text, so it is parsed again to reach the array.
                    String data = jsonObject.getString("data");
                    Log.w("onSuccessCallBack",resultJsonStr);
                    JSONArray array = new JSONObject(data).getJSONArray("jnActivitieList");
                    Gson gson = new Gson();
                    ArrayList<DecommendDayItem> mDecommendDayItems = gson
                            .fromJson(
                                    array.toString(),
                                    new TypeToken<ArrayList<DecommendDayItem>>() {}.getType()
                            );

                    listener.onSuccessCallBack(mDecommendDayItems);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The listener has only a success method, so failure and cancel are not passed on.
            @Override
            public void onFailureCallBack(String failureMsg, String tag) {

            }
        });

        request.setTag("getJNActivityList");
        BaseManagment.perHttpRequest(request, context);
    }

    public interface JsfDecommendListener{
        void onSuccessCallBack(ArrayList<DecommendDayItem> mDecommendDayItems);
    }

}
