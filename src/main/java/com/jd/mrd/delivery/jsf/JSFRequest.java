/*
 * Configures each gateway request. The constructors set the gateway URL for the configured server,
 * form POST, auth headers and a String result. They also register this object as the parser, whose
 * parseObject returns the response text unchanged. setBodyMap wraps the caller's service, method,
 * alias and param entries with an app id and fixed client fields before passing them to the base
 * class. Headers carry the stored access token plus ticket and user name from the login_remeber
 * preferences.
 */
package com.jd.mrd.delivery.jsf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.network_common.Interface.IHttpParseObject;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.network_common.bean.HttpRequestBean;

import java.util.HashMap;
import java.util.UUID;

public class JSFRequest<T extends String> extends HttpRequestBean<T> implements IHttpParseObject{

    private SharedPreferences sp;

    /**
     * The no-argument form sends an empty token header.
     */
    public JSFRequest(){
        sp = JDSendApp.getInstance().getSharedPreferences("login_remeber", Context.MODE_PRIVATE);
        setUrl(ClientConfig.getGWHttpServerAddress(ClientConfig.isRealServer) + "/mvc/jnJSFHttpGWP");
        // sp must be assigned first, because getHeaderMap reads ticket and user name from it.
        setHeaderMap(getHeaderMap(""));
        setType(BaseManagment.TYPE_POST_FORM);
        setTypeReference(new TypeReference<String>(){});
        setParseObject(this);
    }
    public JSFRequest(String token){
        sp = JDSendApp.getInstance().getSharedPreferences("login_remeber", Context.MODE_PRIVATE);
        setUrl(ClientConfig.getGWHttpServerAddress(ClientConfig.isRealServer) + "/mvc/jnJSFHttpGWP");
        setHeaderMap(getHeaderMap(token));
        setType(BaseManagment.TYPE_POST_FORM);
        setTypeReference(new TypeReference<String>(){});
        setParseObject(this);
    }

    @Override
    public void setBodyMap(HashMap bodyMap) {
        // Merge order decides collisions: a caller's appId replaces the default, and the fields
        // from getWGParam override any caller key of the same name.
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("appId",JsfConstant.getJsfAppId(ClientConfig.isRealServer));
        map.putAll(bodyMap);
        map.putAll(getWGParam());
        super.setBodyMap(map);
    }

    public static HashMap<String,String> getWGParam(){
        HashMap<String, String> map = new HashMap<String,String>();
        //平台
        map.put("client", "android");
        map.put("osVersion", JDSendApp.getInstance().getDeviceInfoMap().get("osVersion"));
        map.put("clientVersion", JDSendApp.getInstance().getDeviceInfoMap().get("appVersion"));
        // A fresh random value per request, unrelated to the stored device UUID.
        map.put("uuid", getRsn());
        map.put("appName", "delivery");
        map.put("networkType", "wifi");
        map.put("clientIp", "1");
        map.put("area", "8");
        return map;
    }

    public HashMap<String, String> getHeaderMap(String token) {
        HashMap<String, String> headerMap = new HashMap();
        String tokenString = SharePreUtil.getAccessToken();
        // The token is logged only as empty or masked.
        JDLog.i("MyJsonRequest","本地缓存的accessToken:" + (TextUtils.isEmpty(tokenString) ? "" : "******"));
        headerMap.put("access_token", tokenString);
        String ticket = sp.getString("ticket", "");
        String username = sp.getString("username", "");
        headerMap.put("pin", username);
        headerMap.put("ticket", ticket);
        headerMap.put("token",token);
        return headerMap;
    }


    /**
     * rsn使用随机字符串
     * @return
     */
    public static String getRsn() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    @Override
    public String parseObject(String jsonStr) {
        Log.v("lyb", "jsonStr =" + jsonStr);
        return jsonStr;
    }

}
