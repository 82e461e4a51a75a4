/*
 * Runs the update check and routes the app onward. checkUpdate builds the request; its reply ends
 * either in the subclass's startNextActivity or in showUpdate's dialog, whose handler then routes
 * to the listener's exitApp or startNextActivity. The subclass supplies startNextActivity, and the
 * listener supplies the activity, the app name and both dialog outcomes.
 */
package com.jd.mrd.delivery.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.update_apk.UpdateBean;
import com.jd.mrd.common.update_apk.UpdateSuccessListener;
import com.jd.mrd.common.view.PublicDialog;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;

import org.json.JSONObject;

/**
 * 检测更新. The request (Volley GET, as the pages around it use):
 * <pre>
 * {ClientConfig.getApkMrdHttpServerAddress(isRealServer)}/update/checkVersion
 *     ?packageName=com.jd.mrd.delivery&amp;versionCode=&lt;installed versionCode&gt;&amp;lat=&lt;lat&gt;&amp;lng=&lt;lng&gt;
 * </pre>
 * lat and lng are the saved location as the page gives it, "" without a fix. The reply:
 * <pre>
 * {"code":0,"data":{"versionCode":int,"mustUpdate":boolean,"apkUrl":"http://...apk","content":"..."}}
 * </pre>
 * versionCode is the newest version: an update is offered only when it is greater than the installed
 * one. mustUpdate: the installed version may no longer be used. apkUrl: where the new apk is
 * downloaded. content: what is new, shown in the dialog. Any other code, no data, or an HTTP or
 * network error is a failed check.
 * <p>
 * No update or a failed check goes on once through startNextActivity. An update shows PublicDialog:
 * "立即更新" opens apkUrl; then a forced update exits through the listener and an optional one goes on
 * through it, as does "以后再说". Refusing a forced update ("退出") exits.
 */
public abstract class CheckUpdate {

    protected abstract void startNextActivity();

    public void checkUpdate(String lat, String lng, final UpdateSuccessListener listener) {
        final Activity activity = listener.activity;
        // If the package lookup fails, version 0 is sent and compared, so any positive server
        // version counts as newer.
        int code = 0;
        try {
            code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        final int installed = code;
        HttpSetting setting = new HttpSetting();
        setting.setHost(ClientConfig.getApkMrdHttpServerAddress(ClientConfig.isRealServer));
        setting.setFunctionId("update/checkVersion");
        // Params are appended unencoded in put order; for example, lat 39.9 and lng 116.4 give
        // "&lat=39.9&lng=116.4", and empty strings give "lat=&lng=".
        setting.putMapParams("packageName", activity.getPackageName());
        setting.putMapParams("versionCode", String.valueOf(installed));
        setting.putMapParams("lat", lat);
        setting.putMapParams("lng", lng);
        RequestManager.addHttpRequestTask(setting, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // optInt with a default of -1 makes a missing code fail the check; code 0 without
                // a data object also gives null and fails.
                JSONObject data = json.optInt("code", -1) == 0 ? json.optJSONObject("data") : null;
                if (data == null) {
                    listener.checkFail();
                    startNextActivity();
                } else if (data.optInt("versionCode") <= installed) {
                    listener.noNeedUpdate();
                    startNextActivity();
                } else {
                    showUpdate(listener, data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.checkFail();
                startNextActivity();
            }
        }, activity);
    }

    private void showUpdate(final UpdateSuccessListener listener, JSONObject data) {
        final Activity activity = listener.activity;
        boolean mustUpdate = data.optBoolean("mustUpdate");
        PublicDialog dialog = new PublicDialog(activity, R.style.dialog_style, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                UpdateBean bean = (UpdateBean) msg.obj;
                // Only message 10007 opens apkUrl; every message then routes on the mustUpdate
                // flag of the bean it carries.
                if (msg.what == 10007) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getApkUrl())));
                }
                if (bean.isMustUpdate()) {
                    listener.exitApp();
                } else {
                    listener.startNextActivity();
                }
            }
        });
        // With cancel disabled, back or outside taps cannot dismiss the dialog, so every exit goes
        // through the handler's routing.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setMustUpdate(mustUpdate);
        dialog.setApkUrl(data.optString("apkUrl"));
        dialog.setContent(listener.appName + "有新版本啦！\n" + data.optString("content"));
        // The left button exits for a forced update or postpones an optional one; the right button
        // is always the update.
        dialog.setTwoBntText(mustUpdate ? "退出" : "以后再说", "立即更新");
    }
}
