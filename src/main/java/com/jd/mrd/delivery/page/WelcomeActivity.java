/*
 * Shows the splash layout, then drives a startup chain through mHandler. The chain fetches a
 * location unless the "locExp" preference is set, stores it, runs the update check with it, and
 * finally opens the newbie-help or login screen. The location and update callbacks only post
 * messages, so every step runs on the main thread in the order GET_LOCATION, CHECK_UPDATE,
 * GOTO_LOGIN. startTime is captured in onCreate so that startLoginActivity can hold the splash for
 * at least SHOW_TIME. Without a network, the location and update steps are skipped and the login
 * step is scheduled directly.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jd.mrd.common.location.TencentLocationHelper;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.update_apk.UpdateSuccessListener;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.AppUtils;
import com.jd.mrd.delivery.util.CheckUpdate;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

/** 
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity{
    
    
    private String TAG = "WelcomeActivity";
    /**
     * Set in onCreate before anything else runs; startLoginActivity measures the elapsed splash
     * time from it.
     */
    private long startTime;
    private TencentLocationHelper locationHelper;
    private SharedPreferences sharedPreferences;
    private UpdateSuccessListener updateSuccessListener;
    private CheckUpdate checkUpdate;
    private TencentLocationManager mLocationManager;
    private final int SHOW_TIME = 3000;   //欢迎页出现的时间
    
    /**
     * Message codes for mHandler; each step of the startup chain posts the code of the next one.
     */
    private final int MSG_CHECK_UPDATE = 0;
    private final int MSG_GOTO_LOGIN = 1;
    private final int MSG_GET_LOCATION = 2;
    /**
     * Passed to the update check as strings. They stay "" if locationError fires before any fix
     * arrives, and become "0" when the callback reports a non-OK error code.
     */
    private String lat = "";
    private String lng = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_layout);
        startTime = System.currentTimeMillis();
        initLocation();
        // Assigned before any location callback can run, because location only starts when
        // MSG_GET_LOCATION is handled after onCreate returns; the callback writes into these
        // preferences.
        sharedPreferences = SharePreUtil.getJdSharedPreferences();
        initUpdateClass();
        if(AppUtils.isNetworkAvailable(this)){
            AppUtils.isNoNetMode = false;
            mHandler.sendEmptyMessage(MSG_GET_LOCATION);
        }else{
            AppUtils.isNoNetMode = true;
            Toast.makeText(this, "当前没有网络，登录后可以在联系客户中，查看已下载的订单", Toast.LENGTH_LONG).show();
            // Skips location and the update check, but the login step is still delayed so the
            // splash stays up for SHOW_TIME.
            startLoginActivity();
        }
    }
    
    /**
     * 初始化位置系统
     */
    private void initLocation() {
        locationHelper = new TencentLocationHelper(this){
            @SuppressWarnings("deprecation")
            @Override
            protected void locationChanged(TencentLocation location, int errCode, String reason) {
                // Each coordinate is read in its own try, so a failure on one still keeps the
                // other. The pair is then saved under locationLatitude and locationLongitude, and
                // the chain moves on to the update check whether or not the fix succeeded.
                if(errCode == TencentLocation.ERROR_OK){
                    try {
                        lat = String.valueOf(location.getLatitude());
                    } catch (Exception e) {
                        lat = "";
                    }
                    try {
                        lng = String.valueOf(location.getLongitude());
                    } catch (Exception e) {
                        lng = "";
                    }
                }else{
                    lat = "0";
                    lng = "0";
                }
                Log.v("location", "lat =" + lat);
                Log.v("location", "lng =" + lng);
                sharedPreferences.edit().putString("locationLatitude", String.valueOf(lat)).commit();//存放纬度
                sharedPreferences.edit().putString("locationLongitude", String.valueOf(lng)).commit();//存放经度
                mHandler.sendEmptyMessage(MSG_CHECK_UPDATE);
            }
            /**
             * @See 状态改变
             */
            @Override
            protected void statusUpdate(final String provider, final int status, final String reason) {
            }
            /**
             * @See 当没有获取到地址位置信息时 判断
             */
            @Override
            protected void locationError() {
                // No fix: the update check runs with lat and lng as they currently are, which is
                // "" unless an earlier callback set them.
                mHandler.sendEmptyMessage(MSG_CHECK_UPDATE);
            }
        };
    }
    /**
     * 初始化升级的类，并实现接口方法
     */
    private void initUpdateClass() {
        // CheckUpdate receives this listener together with the coordinates. Its startNextActivity
        // and exitApp hooks are how the update check either lets startup continue or ends the app.
        updateSuccessListener = new UpdateSuccessListener() {
            
            @Override
            protected void setActivity() {
                activity = WelcomeActivity.this;
            }
            
            @Override
            protected void setAppName() {
                appName = WelcomeActivity.this.getResources().getString(R.string.app_name);
            }
            
            @Override
            public void startNextActivity() {
                startLoginActivity();
            }
            
            @Override
            public void noNeedUpdate() {
            }
            
            @Override
            public void exitApp() {
                WelcomeActivity.this.exitApp();
            }

            @Override
            public void checkFail() {
            }
        };
        checkUpdate = new CheckUpdate(){
            @Override
            protected void startNextActivity() {
                WelcomeActivity.this.startLoginActivity();
            }
        };
    }
    /**
     * 退出程序是 调用
     */
    private void exitApp(){
        // Releases the shared message client before System.exit ends the whole process, not just
        // this activity.
        finish();
        MessageClient messageClient = MessageClient.getInstance(null, null, null);
        messageClient.release();
        System.exit(0);
    }
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CHECK_UPDATE:
                checkUpdate.checkUpdate(lat, lng, updateSuccessListener);
                break;
            case MSG_GOTO_LOGIN:
                Intent intent;
                // Defaults to true, so an install with no stored value sees the newbie help first.
                boolean isNewbieHelp = SharePreUtil.getBooleanToSharePreference(
                        "NEWBIEHELP_FIRST_NEW", true);
                if (isNewbieHelp) {
                    intent = new Intent(WelcomeActivity.this, NewbieHelpActivity.class);
                }else{
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                // finish removes the splash from the back stack, so Back on the next screen does
                // not return here.
                finish();
                break;
            case MSG_GET_LOCATION:
                // When locExp is true, location is skipped and the update check runs with the
                // coordinates still empty.
                boolean locExp = SharePreUtil.getBooleanToSharePreference("locExp", false);
                if(!locExp){
                    locationHelper.startLocation(1800000L, true); 
                }else{
                    mHandler.sendEmptyMessage(MSG_CHECK_UPDATE);
                }
                
                break;

            default:
                break;
            }
        };
    };

    /**
     * 判断欢迎页停留的时间，并发送消息给handler
     */
    private void startLoginActivity(){
        long nowTime = System.currentTimeMillis();
        long spendTime = nowTime - startTime;
        int delayTime = 0;
        // Example: 1200 ms spent gives a 1800 ms delay; 4000 ms spent leaves delayTime at 0 and
        // the message goes out at once. The difference is below 3000 here, so the int cast cannot
        // overflow.
        if(spendTime < SHOW_TIME){
            delayTime = (int)(SHOW_TIME - spendTime);
        }
        mHandler.sendEmptyMessageDelayed(MSG_GOTO_LOGIN, delayTime);
    }
}
