/*
 * Application subclass that sets up process-wide services at startup and then acts as a shared
 * registry for them through the static instance. onCreate runs the setup in a fixed order: display
 * density, cache dir, database reset and helper, HTTP queue, speech, device info, message
 * receiver, then analytics. Afterwards it lazily loads and caches the signed-in user, saving
 * changes to storage, the friend table and the message receiver, and exposes a map of device and
 * app details for other code to read.
 */
package com.jd.mrd.delivery;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.db.BaseDBOper;
import com.jd.mrd.common.db.DBFileUtils;
import com.jd.mrd.common.db.DBHelperUtil;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.msg.MsgBaseAlication;
import com.jd.mrd.delivery.database.DBContactListOp;
import com.jd.mrd.delivery.database.DBFriendOp;
import com.jd.mrd.delivery.database.DBMessageOp;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.FriendBean;
import com.jd.mrd.delivery.entity.UserBeanSaveUtil;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.media.TextToSpeech_baidu;
import com.jd.mrd.delivery.message.MessageReceiver;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.MenuOpsUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Application
 */
public class JDSendApp
        extends MsgBaseAlication {

    private final String TAG = "JDSendApp";

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    protected static JDSendApp instance;
    private HashMap<String, String> deviceInfoMap = new HashMap<String, String>();

    private DBFriendOp dbFriendOp;
    private MessageReceiver messageReceiver = null;

    private UserInfoBean userInfo;
    private Handler handler = new Handler();
    private TextToSpeech_baidu textToSpeech = null;

    private MenuOpsUtils menuOpUtils;
    /**
     * Static, so the drawable is loaded once and shared by every caller for the life of the
     * process.
     */
    private static Drawable allPageBgBitmap = null;

    private final int dbVersion = 11;
    private final String DBNAME = "delivery";
    private DBHelperUtil dbHelperUtil;

    public MenuOpsUtils getMenuOpUtils() {
        return menuOpUtils;
    }

    public DBHelperUtil getDbHelperUtil() {
        return dbHelperUtil;
    }

    public Handler getHandler() {
        return handler;
    }

    public Drawable getAllPageBgBitmap() {
        if (allPageBgBitmap == null) {
            allPageBgBitmap = getResources().getDrawable(R.drawable.light_bg);
        }
        return allPageBgBitmap;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run by the later setup steps can already reach the Application
        // through getInstance.
        instance = this;

        float density = getResources().getDisplayMetrics().density;
        DPIUtil.setDensity(density);

        CommonUtil.createCacheDir();

        // 删除旧数据库
        delOldDBFile();
        // 初始化数据库辅助
        initDBUtil();

        // dbFriendOp must exist before setUserInfo is called, since setUserInfo writes through it.
        dbFriendOp = new DBFriendOp();

        initVolley();
        textToSpeech = new TextToSpeech_baidu(this);

        getDeviceInfo();
        // Creates messageReceiver; until this runs, setUserInfo skips registering with it.
        regMessageListener();
        DBOrderContactOp dbOp = new DBOrderContactOp(this);
        dbOp.delTwoDaysData();

        // 统计分析
        MobJaAgent.updateOnlineConfig(this);
        MobJaAgent.SessionAccumulate(this, 1);
        if (BuildConfig.DEBUG) {
            MobJaAgent.setDebugMode(false);
        }
        menuOpUtils = new MenuOpsUtils();
    }

    private void delOldDBFile() {
        DBFileUtils.delAllDBFile(this, DBNAME);
    }

    private void initDBUtil() {
        // Each operator added here is handed to the one helper for delivery.db at schema version
        // 11.
        ArrayList<BaseDBOper> arrDBOper = new ArrayList<BaseDBOper>();

        arrDBOper.add(new DBContactListOp());
        arrDBOper.add(DBSearchAddressOp.getInstance());

        arrDBOper.add(new DBo2oOp());
        arrDBOper.add(new DBContactListOp());
        arrDBOper.add(new DBFriendOp());
        arrDBOper.add(new DBMessageOp());
        arrDBOper.add(new DBOrderContactOp(this));
        arrDBOper.add(new DBSearchAddressOp());
        arrDBOper.add(new DBUploadTaskOp(this));

        dbHelperUtil = new DBHelperUtil(this, arrDBOper, "delivery.db", dbVersion);
    }

    public static JDSendApp getInstance() {
        return instance;
    }

    private void initVolley() {
        RequestManager.init(this);
    }

    /**
     * Returns only the bytes received by this app's uid; the sent count is just logged.
     */
    public static long getAppNetTraffic() {
        int uid = android.os.Process.myUid();
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long txBytes = TrafficStats.getUidTxBytes(uid);

        Log.i("NetTraffic", "rxBytes =" + rxBytes);
        Log.i("NetTraffic", "txBytes =" + txBytes);

        return rxBytes;
    }

    public TextToSpeech_baidu getTextToSpeech() {
        return textToSpeech;
    }

    public void setTextToSpeech(TextToSpeech_baidu textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    /**
     * Releases the message client before System.exit ends the whole process, since nothing after
     * exit runs.
     */
    public void closeApplication() {
        MessageClient messageClient = MessageClient.getInstance(null, null, null);
        messageClient.release();
        System.exit(0);
    }

    private void regMessageListener() {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        messageReceiver = new MessageReceiver(this, alarm);
    }

    public UserInfoBean getUserInfo() {
        // Falls back from the cached field to the stored bean to a new empty bean, so this never
        // returns null.
        if (userInfo == null) {
            userInfo = UserBeanSaveUtil.readUserBean(getApplicationContext());
            if (userInfo == null) {
                userInfo = new UserInfoBean();
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        // userInfo must not be null: its getters are called below, after it has already been saved
        // and cached.
        UserBeanSaveUtil.saveUserBean(userInfo, getApplicationContext());

        // 存储自己的信息
        FriendBean fb = new FriendBean();
        // Stores the user as a friend entry of type 2 whose id and owner are both the user's name.
        fb.setId(userInfo.getName());
        fb.setImageUrl(userInfo.getPhoto());
        fb.setNickname(userInfo.getRealName());
        fb.setType(2);
        fb.setAppertain(userInfo.getName());
        dbFriendOp.updateFriend(fb);

        if (messageReceiver != null) {
            messageReceiver.registerAsync(userInfo.getName());
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by one caller are seen by all.
     */
    public HashMap<String, String> getDeviceInfoMap() {
        return deviceInfoMap;
    }

    /** 获取设备信息
     *
     */
    private void getDeviceInfo() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager can return null here, for example with no SIM, and the value is stored
        // as given.
        deviceInfoMap.put("deviceImsi", mTelephonyMgr.getSubscriberId());
        deviceInfoMap.put("deviceImei", mTelephonyMgr.getDeviceId());
        deviceInfoMap.put("osName", "android");
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;

        // If the package lookup fails, the packageName, appVersion, codeVersion and osVersion keys
        // are left out of the map.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            deviceInfoMap.put("packageName", packInfo.packageName);
            deviceInfoMap.put("appVersion", packInfo.versionName);
            deviceInfoMap.put("codeVersion", String.valueOf(packInfo.versionCode));
            deviceInfoMap.put("osVersion", Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // WifiInfo reports 0 when there is no Wi-Fi address, so the code then falls back to
        // scanning network interfaces.
        String ip = ipAddress == 0 ? null : intToIp(ipAddress);
        if (TextUtils.isEmpty(ip)) {
            ip = getLocalIpAddress();
        }
        deviceInfoMap.put("deviceIp", ip);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The sizes are already in pixels, for example "1080x1920".
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        deviceInfoMap.put("deviceScreen", screenWidth + "x" + screenHeight);
    }

    /**
     * Walks every interface and returns the first non-loopback address found, which may be IPv6
     * depending on enumeration order; it returns null if none is found or the scan throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public MessageReceiver getMessageReceiver() {
        return messageReceiver;
    }

    /**
     * Drops the database through the helper built in initDBUtil, so it must not be called before
     * onCreate.
     */
    public void deleteLocalData() {
        dbHelperUtil.delDataBase(this);
    }

}
