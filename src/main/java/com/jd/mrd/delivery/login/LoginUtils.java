/*
 * Runs the login flow from saved credentials, either offline from cached data or online as a chain
 * of requests. Online, verifyAccount posts the credentials and stores the returned ticket and user
 * info. verificationAdmin then checks admin rights, and loginRecord persists the login and starts
 * syncInfoTask. deleteInvalDelivery follows and finally navigates to the main screen or
 * WisdomActivity. All steps share the preferences object, the Activity they start screens from and
 * finish, and the loginSetting field that keeps one login request pending at a time.
 */
package com.jd.mrd.delivery.login;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.jd.mrd.common.device.DeviceUtils;
import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpRequestStringHandler;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.common.http.RequestParams;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.common.util.DesUtil;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.page.LoginActivity;
import com.jd.mrd.delivery.page.MainFragActivity;
import com.jd.mrd.delivery.page.WisdomActivity;
import com.jd.mrd.delivery.receiver.AlarmReceiver;
import com.jd.mrd.delivery.util.AppUtils;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.HttpResultDo;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.util.TestConfig;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.security.sdk.LoginKit;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * Login-remember preferences holding username, encoded password, loginTime, cached userinfo
     * JSON, ticket, isAdmin and the remember flag. They are read for offline login and rewritten
     * after each online login.
     */
    private SharedPreferences sp = null;

    private Activity activity = null;

    /**
     * Credentials loaded by getSaveInfo; both stay empty when nothing is stored or the password
     * cannot be decoded.
     */
    private String saveName = "";
    private String savePsd = "";

    /**
     * Non-null while a login request is pending, so verifyAccount sends nothing when it is set.
     * Every failure and both admin-check outcomes reset it so a later attempt can go out.
     */
    private HttpRequestSetting loginSetting = null;

    /**
     * Read once at construction and written back by loginRecord.
     */
    private boolean isRemeberme = false;

    /**
     * Bound to the looper of the thread that constructs LoginUtils; network callbacks post dialog
     * and toast work through it.
     */
    private Handler handler = new Handler();

    private DBOrderContactOp dbOp;

    public LoginUtils(Activity activity) {
        super();
        sp = SharePreUtil.getLoginRemeberSharedPreferences();
        this.activity = activity;
        this.isRemeberme = sp.getBoolean("isremeber", false);
        dbOp = new DBOrderContactOp(activity);
    }

    /**
     * A stored loginTime of -1 means the password is taken as stored; otherwise it is DES-decoded.
     * Any decoding exception leaves savePsd empty, which later makes offline login fail.
     */
    private void getSaveInfo() {
        saveName = sp.getString("username", "");
        savePsd = "";
        try {
            // 旧版本与当前版本区分
            if (sp.getLong("loginTime", -1) == -1) {
                savePsd = sp.getString("password", "");
            } else {
                savePsd = DesUtil.decodeDes(sp.getString("password", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The offline path needs username, password, cached userinfo JSON and a login time. The last
     * online login must also be under 12 hours old: 1*60*60*1000*12 = 43,200,000 ms, so a login
     * saved at 08:00 works offline until 20:00.
     */
    public void login() {
        getSaveInfo();
        if (!AppUtils.isNetworkAvailable(activity)) {
            long lastLoginTime = sp.getLong("loginTime", -1);
            String dataJSON = sp.getString("userinfo", "");
            boolean isAdmin = sp.getBoolean("isAdmin", false);
            if (saveName.equals("") || savePsd.equals("") || dataJSON.equals("")
                    || lastLoginTime == -1) {
                CommonUtil.showToast(activity, "缓存信息不全，无网登录失败");
            } else if (System.currentTimeMillis() - lastLoginTime > 1 * 60 * 60
                    * 1000 * 12) {
                Toast.makeText(activity, "缓存信息已失效，无网登录失败", Toast.LENGTH_LONG)
                        .show();
            } else {
                try {
                    Toast.makeText(
                            activity,
                            "当前没有网络，登录后可以在联系客户中，查看已下载的订单",
                            Toast.LENGTH_LONG).show();
                    // Rebuilds the user from the JSON cached by the last online login and restores
                    // the cached admin flag, since no server check is possible offline.
                    UserInfoBean userInfo = JSONHelper.parseObject(dataJSON,
                            UserInfoBean.class);
                    userInfo.setAdmin(isAdmin);
                    // 设置用户信息
                    JDSendApp jdSendApp = JDSendApp.getInstance();
                    jdSendApp.setUserInfo(userInfo);
                    Intent intent = new Intent(activity, MainFragActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With a network the server is always asked again using the saved credentials, however
            // fresh the cache is.
            verifyAccount(saveName, savePsd);
        }
    }

    private void verifyAccount(final String name, final String password) {
        if (loginSetting == null) {
            loginSetting = new HttpRequestSetting(ClientConfig.getMrdHttpServerAddress(ClientConfig.isRealServer) + "/cas/loginSecurity", false,
                    new JDHttpRequest.IHttpTaskListener() {

                        @Override
                        public void onSuccess(HttpResponse response) {
                            if (response.getJsonObject() != null) {
                                try {
                                    // A missing "data" or "userinfo" object throws JSONException,
                                    // caught below, and ends in the generic failure path.
                                    JSONObject dataJSON = response
                                            .getJsonObject().getJSONObject(
                                                    "data").getJSONObject("userinfo");
                                    if (dataJSON != null) {
                                        sp.edit()
                                                .putString("userinfo",
                                                        dataJSON.toString())
                                                .commit();
                                        UserInfoBean userInfo = JSONHelper
                                                .parseObject(
                                                        dataJSON.toString(),
                                                        UserInfoBean.class);
                                        // The ticket and name go into static
                                        // HttpRequestStringHandler fields and the ticket into
                                        // preferences. verificationAdmin then sends the ticket
                                        // held in userInfo.
                                        String ticket = response.getJsonObject().getJSONObject("data").getString("ticket");

                                        HttpRequestStringHandler.ticket = ticket;
                                        HttpRequestStringHandler.pin = name;
                                        userInfo.setTicket(ticket);
                                        sp.edit()
                                                .putString("ticket", ticket)
                                                .commit();
                                        if (userInfo != null) {
                                            // 设置用户信息
                                            verificationAdmin(userInfo, name,
                                                    password, isRemeberme);
                                            // Returning here skips the reset and error UI;
                                            // verificationAdmin's callbacks clear loginSetting
                                            // instead.
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached when the body is missing or parsing failed. It clears the
                            // pending request and then, on the handler thread, dismisses the
                            // dialog, shows a toast and returns to the login screen, which also
                            // drops the saved password.
                            loginSetting = null;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.dismiss(activity);
                                    CommonUtil.showToast(activity, "请求服务器异常");
                                    gotoLogin();
                                }
                            });
                        }

                        @Override
                        public void onStart() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.show(activity);
                                }
                            });
                        }

                        @Override
                        public void onProgress(int currProgress, int currDataLength,
                                               int maxDataLength) {

                        }

                        @Override
                        public void onError(final HttpError error) {
                            loginSetting = null;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.dismiss(activity);
                                    // Code 700 shows a fixed device-binding message, 501 shows the
                                    // server's own message, and anything else a generic
                                    // server-error toast; every branch ends in gotoLogin.
                                    if (error.getErrorCode() == 700) {
                                        CommonUtil.showToast(activity,
                                                "您的账号已绑定别的设备,如要解绑请联系站长或站长助理!");
                                    } else if (error.getErrorCode() == 501) {
                                        CommonUtil.showToast(activity,
                                                error.getMessage());
                                    } else {
                                        CommonUtil.showToast(activity,
                                                "请求服务器异常");
                                    }
                                    gotoLogin();
                                }
                            });
                        }

                    });
            RequestParams params = new RequestParams();
            params.addParams("userName", name);
            // The password is DES-encoded before sending. HTTPS is chosen below only when
            // ClientConfig.isRealServer is set.
            String encodedPwd = DesUtil.encodeDes(password);
            params.addParams("pwd", encodedPwd);
            params.addParams("deviceId",
                    StatisticsReportUtil.readDeviceUUID());
            params.addParams("deviceName", Build.MODEL);
            params.addParams("appCode", "com.jd.mrd.delivery");
            params.addParams("clientVersion", DeviceUtils.getClientVersion(activity));
            loginSetting.setRequestParams(params);
            if (ClientConfig.isRealServer) {
                loginSetting.setAgreement(HttpRequestSetting.AGREEMENT.HTTPS);
            } else {
                loginSetting.setAgreement(HttpRequestSetting.AGREEMENT.HTTP);
            }
            JDHttpRequest.addTask(loginSetting);
        }
    }

    /**
     * Removing the saved password makes a later login() run with an empty password and ask the
     * server rather than reuse it. The current activity is then replaced by LoginActivity.
     */
    private void gotoLogin() {
        SharePreUtil.getLoginRemeberSharedPreferences().edit()
                .remove("password").commit();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Second online step, which asks whether the account is an admin using the name and ticket
     * from verifyAccount. Either outcome continues to loginRecord, and a failed request just
     * counts as non-admin. Only success also records the last login user with LoginKit, clears
     * stale tips and schedules the refresh timer.
     */
    public void verificationAdmin(final UserInfoBean userInfoBean,
                                  final String name, final String password, final boolean isRemeberme) {
        HttpRequestSetting setting = new HttpRequestSetting("/mrd/isAdmin",
                new JDHttpRequest.IHttpTaskListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int currProgress, int currDataLength,
                                           int maxDataLength) {

                    }

                    @Override
                    public void onError(HttpError error) {
                        loginSetting = null;
                        loginRecord(userInfoBean, false, name, password,
                                isRemeberme);
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        loginSetting = null;
                        try {
                            boolean isAdmin = response.getJsonObject()
                                    .getBoolean("data");
                            // Cached so an offline login can restore the admin flag.
                            sp.edit().putBoolean("isAdmin", isAdmin).commit();
                            loginRecord(userInfoBean, isAdmin, name, password,
                                    isRemeberme);
                            LoginKit.setLastLoginUserId(name);
                            clearOldTips();

                            // Arguments are hours and minute/second; see startTimer for how 20 and
                            // 23 split the day.
                            startTimer(20, 23, 0, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
        RequestParams rp = new RequestParams();
        rp.addParams("erpid", userInfoBean.getName());
        rp.addParams("ticket", userInfoBean.getTicket());

        setting.setRequestParams(rp);
        JDHttpRequest.addTask(setting);
    }

    /**
     * Stores the DES-encoded password, the current time as loginTime, the remember flag and the
     * username. Setting loginTime also makes getSaveInfo decode the password and starts the
     * 12-hour offline window. The user is then published to JDSendApp and the sync chain that ends
     * in navigation begins. An exception anywhere here stops the chain with only a stack trace.
     */
    private void loginRecord(UserInfoBean userInfoBean, boolean isAdmin,
                             String name, String password, boolean isRemeberme) {
        try {
            String edsPwd = DesUtil.encodeDes(password);
            sp.edit().putString("password", edsPwd).commit();
            sp.edit().putLong("loginTime", System.currentTimeMillis()).commit();
            sp.edit().putBoolean("isremeber", isRemeberme).commit();
            HttpRequestStringHandler.pin = name;
            sp.edit().putString("username", name).commit();
            userInfoBean.setAdmin(isAdmin);
            // 设置用户信息
            JDSendApp jdSendApp = JDSendApp.getInstance();
            jdSendApp.setUserInfo(userInfoBean);
            // 同步商家信息
            syncInfoTask(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存的刷新时间早于今天且其小时大于0时，清除该刷新时间记录
     */
    private void clearOldTips() {
        long currTime = System.currentTimeMillis();
        int currDay = DateUtil.getTimeDay(currTime);
        long saveTime = SharePreUtil.getLongToSharePreference(
                "ACHIEVEMENT_REFRESH_TIME", -1l);
        int saveDay = DateUtil.getTimeDay(saveTime);
        int saveHour = DateUtil.getTimeHour(saveTime);

        // Runs before startTimer in verificationAdmin, so clearing the saved time here stops
        // startTimer from returning early on a new day.
        if (currDay > saveDay && saveHour > 0) {
            SharePreUtil.saveLongtToSharePreference(
                    "ACHIEVEMENT_REFRESH_TIME", -1l);
        }
    }

    /**
     * Syncs merchant info through CommonUtil, recreating dbOp if it is null. When CommonUtil calls
     * finalDo, the flow moves on to deleteInvalDelivery.
     */
    public void syncInfoTask(String userName) {
        HttpResultDo resultDo = new HttpResultDo() {
            @Override
            public void finalDo() {
                deleteInvalDelivery();
            }
        };
        if (dbOp == null) {
            dbOp = new DBOrderContactOp(activity);
        }
        CommonUtil.syncInfoTask(userName,
                StatisticsReportUtil.readDeviceUUID(), activity, dbOp,
                resultDo);
    }

    /**
     * On the day's first run per CommonUtil.isDayFirst, and with a database helper present, clears
     * search-address counts and deletes invalid deliveries before continuing. Otherwise it
     * continues at once; continuing always means the finalDo defined here.
     */
    private void deleteInvalDelivery() {
        HttpResultDo resultDo = new HttpResultDo() {
            @Override
            public void finalDo() {
                // With TestConfig.isWisdomOpen set, asks the server whether the user has SMART_NET
                // authority. Having it leads to WisdomActivity with the returned codes; lacking
                // it, or a request error, leads to the main screen. With the flag off, the main
                // screen opens directly.
                if (TestConfig.isWisdomOpen) {
                    HttpRequestSetting checkMoritorsetting = new HttpRequestSetting(
                            ClientConfig.getHttpServerAddress(ClientConfig.isRealServer) + "/mrd/haveAuthorityByAccount", false,
                            new JDHttpRequest.IHttpTaskListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(int currProgress,
                                                       int currDataLength, int maxDataLength) {
                                }

                                @Override
                                public void onError(HttpError error) {
                                    jumpMainFragAct();
                                }

                                @Override
                                public void onSuccess(HttpResponse response) {
                                    try {
                                        JSONObject object = response.getJsonObject().getJSONObject("data");
                                        boolean haveAuthority = object.getBoolean("haveAuthority");
                                        if (haveAuthority) {
                                            jumpMonitor(object.getJSONArray("authorityCodes"));
                                        } else {
                                            jumpMainFragAct();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    System.out.println("test");

                                }
                            }
                    );
                    RequestParams rp = new RequestParams();
                    rp.addParams("systemKey",
                            "SMART_NET");
                    // The name comes from JDSendApp, which loginRecord set before this chain
                    // started.
                    rp.addParams("userName", JDSendApp.getInstance().getUserInfo().getName());
                    checkMoritorsetting.setRequestParams(rp);
                    JDHttpRequest.addTask(checkMoritorsetting);
                } else {
                    jumpMainFragAct();
                }
            }
        };

        if (CommonUtil.isDayFirst() && dbOp != null) {
            // 清除计数
            DBSearchAddressOp.getInstance().clearCount();
            CommonUtil.deleteInvalDelivery(activity, dbOp, resultDo);
        } else {
            resultDo.finalDo();
        }
    }

    /**
     * Dismisses the loading dialog through the handler, then turns each authority code into an id
     * and opens WisdomActivity with them. A null or empty array only shows a toast, and the
     * current activity stays open.
     */
    private void jumpMonitor(JSONArray array) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.dismiss(activity);
            }
        });
        if (array != null && array.length() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length(); i++) {
                try {
                    sb.append(getPurviewId(array.getString(i)) + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(activity, WisdomActivity.class);
            // Reversing and dropping the first character removes the trailing comma. For example,
            // SMART_NET_KPI and SMART_NET_AREA build "4,1,", which reverses to ",1,4" and becomes
            // "1,4". Ids are single characters, so each stays intact, but the list comes out in
            // reverse order.
            intent.putExtra("show_item_key", sb.reverse().delete(0, 1)
                    .toString());
            activity.startActivity(intent);
            activity.finish();
        } else {
            CommonUtil.showToast(activity, "您的账号是智网用户,但是没有给您配置任何可查看数据");
        }
    }

    /**
     * 根据监管系统key获取各自维度权限ID
     */
    private String getPurviewId(String key) {
        // Keys not listed below return the empty string.
        String id = "";
        if ("SMART_NET_FEEDBACK".equals(key)) {
            id = "5";
        } else if ("SMART_NET_KPI".equals(key)) {
            id = "4";
        } else if ("SMART_NET_EXTERNAL_ORDER".equals(key)) {
            id = "3";
        } else if ("SMART_NET_ORDER_ANALYSIS".equals(key)) {
            id = "2";
        } else if ("SMART_NET_AREA".equals(key)) {
            id = "1";
        } else if ("SMART_NET_SMARTNET_ALL_AREA".equals(key)) {
            id = "0";
        }
        return id;
    }

    /**
     * Every path that ends at the main screen comes here: the dialog is dismissed through the
     * handler, then MainFragActivity replaces the current activity.
     */
    private void jumpMainFragAct() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(activity);
            }
        });
        Intent intent = new Intent(activity, MainFragActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Schedules or fires the achievement refresh prompt, called as (20, 23, 0, 0), and does
     * nothing if the prompt was already shown or a refresh time is saved. Before startTime it sets
     * a wakeup alarm to AlarmReceiver for today's finalTime:minute:second; at 15:00 that means
     * 23:00:00. Between startTime and finalTime, say 21:00, it saves the current time and
     * broadcasts ACTION_ACHIEVEMENT_REFRESH at once. At finalTime or later nothing happens.
     */
    private void startTimer(int startTime, int finalTime, int minute, int second) {
        long currTime = System.currentTimeMillis();
        Calendar cld = Calendar.getInstance();
        cld.setTimeInMillis(currTime);
        int currHour = cld.getTime().getHours();
        int currDay = cld.getTime().getDay();
        long lastTipTime = SharePreUtil.getLongToSharePreference("ACHIEVEMENT_REFRESH_TIME", -1L);
        boolean tiped = SharePreUtil.getBooleanToSharePreference("ACHIEV_REFRESH_TIPED", false);
        if (tiped || lastTipTime != -1l) {
            return;
        }
        if (currHour < startTime) {
            cld.set(Calendar.HOUR_OF_DAY, finalTime);// 控制小时
            cld.set(Calendar.MINUTE, minute);// 控制分钟
            cld.set(Calendar.SECOND, second);//控制秒
            Intent intent = new Intent(activity, AlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent, 0);
            AlarmManager am = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);  //得到AlarmManager实例
            am.set(AlarmManager.RTC_WAKEUP, cld.getTimeInMillis(), pi);// 设置在指定的时间开启一个指定的广播接收器。
        }
        else if (currHour >= startTime && currHour < finalTime) {
            SharePreUtil.saveLongtToSharePreference(
                    "ACHIEVEMENT_REFRESH_TIME", System.currentTimeMillis());
            Intent intent = new Intent(ActionId.ACTION_ACHIEVEMENT_REFRESH);
            activity.sendBroadcast(intent);
        }
    }

}
