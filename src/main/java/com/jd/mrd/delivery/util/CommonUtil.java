/*
 * Static helpers for an Android delivery client: device identity (IP, device id, and a MAC address
 * read by briefly enabling Wi-Fi), the soft keyboard, dialling, bitmap conversion, capture,
 * merging, compression and QR codes, files under external storage, date strings, and two network
 * tasks that fill or prune the order contact database. The custom-toast methods share one static
 * toast field, and each cancels the previous toast before showing its own. writeToFile checks
 * getSDCardState and calls createCacheDir before writing. savaBitmapToFile goes through
 * Bitmap2Bytes and writeToFile into the share directory, which delAllSharePhoto empties. The two
 * network methods pass an HttpSetting to RequestManager and report completion through HttpResultDo
 * callbacks. isDayFirst and isSameLoginDay read the same DAY_FIRST preference.
 */
package com.jd.mrd.delivery.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.entity.Location;
import com.jd.mrd.delivery.entity.TouchReceiveMsg;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.http.StatisticsReportUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so methods are called on the class without an instance; the toast field
 * is the only mutable shared state.
 */
public class CommonUtil {

    private static final String TAG = "util";

    /**
     * @Description 获取设备IP地址
     * @return
     */
    public static String getClientIpAddress() {
        // Starts null and is overwritten by each non-loopback address found, so the result is the
        // last such address across all interfaces, IPv4 or IPv6 alike, or null when there is none.
        String localIP = null;
        try {
            Enumeration<?> e = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces; that case
            // returns null here.
            if (e == null) {
                return localIP;
            }
            while (e.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                Enumeration<?> address = ni.getInetAddresses();
                while (address.hasMoreElements()) {
                    InetAddress ip = (InetAddress) address.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        localIP = ip.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Strips everything from the first '%' on, such as an IPv6 zone suffix, so "abc%xyz"
        // becomes "abc"; the index > 0 test leaves a string that starts with '%' as it is.
        if (!TextUtils.isEmpty(localIP)) {
            int index = localIP.indexOf('%');
            if (index > 0) {
                localIP = localIP.substring(0, index);
            }
        }
        return localIP;
    }

    /**
     * Copies every key into a map and casts each value to String. A number, boolean, nested object
     * or JSON null value throws ClassCastException, and because that is caught the whole call
     * returns null rather than a partial map. A null argument also ends in null.
     */
    public static Map<String, String> getMapForJson(JSONObject jsonStr){
        try {
            Map<String, String> map= new HashMap<String, String>();
            Iterator<String> keyIter=jsonStr.keys();
            String key;
            String value;

            while (keyIter.hasNext()) {
                key = keyIter.next();
                value=(String) jsonStr.get(key);
                map.put(key, value);
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the telephony device id through the TelephonyManager of the application singleton; the
     * value returned is whatever the platform supplies.
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) JDSendApp.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Shared by showToastLong, showToastTime, showToastShort and showToast, each of which cancels
     * the toast held here before storing and showing its own, so only one of these custom toasts
     * is on screen at a time; showToastTime's delayed task may reset it to null.
     */
    private static Toast toast = null;

    /**
     * Receives the result of getLocalMacAddress, which may be null. It runs on the caller's thread
     * when the address is readable at once, and otherwise on a worker thread.
     */
    public interface MacAddressListener {
        void setMacAddress(String macAddress);
    }

    /**
     * The class lock covers only the quick check: when the address cannot be read, the work moves
     * to a new thread and the lock is released before that thread finishes. The listener gets null
     * when the Wi-Fi service is missing or an exception is caught, the read value when it exists,
     * and otherwise the worker's result.
     */
    public static synchronized void getLocalMacAddress(MacAddressListener l) {
        try {
            JDLog.d(TAG, "getMacAddress() -->> ");
            final WifiManager wifi = (WifiManager) JDSendApp
                    .getInstance().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                l.setMacAddress(null);
                return;
            }

            WifiInfo info = (wifi.getConnectionInfo());
            final String macAddress = info.getMacAddress();
            // 如果已经打开
            JDLog.d(TAG, "getMacAddress() macAddress without open -->> "
                    + macAddress);
            if (null != macAddress) {
                l.setMacAddress(macAddress);
            } else {
                // 没有打开,尝试一次，若不行则不作为采集
                final Object waiter = new Object();
                Thread th = new Thread() {
                    @Override
                    public void run() {
                        JDLog.d(TAG, "run() -->> ");
                        wifi.setWifiEnabled(true);
                        JDLog.d(TAG, "run() setWifiEnabled -->> true");
                        int t = 0;
                        String mac = null;
                        // Polls at most 60 times with 500 ms pauses, about 30 seconds in all, and
                        // stops early once the platform reports an address.
                        while (null == (mac = wifi.getConnectionInfo()
                                .getMacAddress()) && t < 60) {
                            t++;
                            synchronized (waiter) {
                                try {
                                    JDLog.d(TAG,
                                            "getMacAddress() wait start 500 -->> ");
                                    waiter.wait(500);
                                    JDLog.d(TAG,
                                            "getMacAddress() wait end 500 -->> ");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 尝试关闭wifi
                        wifi.setWifiEnabled(false);
                        JDLog.d(TAG, "run() setWifiEnabled -->> false");
                        JDLog.d(TAG,
                                "getMacAddress() macAddress with open -->> "
                                        + mac);
                        // Delivers the polled address, or null after 60 failed polls, once Wi-Fi
                        // has been switched off, whatever its state was before the thread started.
                        l.setMacAddress(mac);
                    }
                };
                th.start();
            }
        } catch (Exception e) {
            l.setMacAddress(null);
            e.printStackTrace();
            JDLog.d(TAG, "getLocalMacAddress exception -->>" + e.getMessage());
        }
    }

    /**
     * 判断软键盘是否显示
     *
     * @param act
     * @return
     */
    public static boolean isSoftInputShow(Activity act) {
        // 虚拟键盘隐藏 判断view是否显示
        // A shown keyboard ends the window's visible frame above the bottom of its decor view.
        View decorView = act.getWindow().getDecorView();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        return frame.bottom < decorView.getHeight();
    }

    /**
     * The view must be attached to a window, because its window token identifies whose input to
     * hide; a null manager is skipped without error.
     */
    public static void hideSoftInput(View v, Context act) {
        InputMethodManager manager = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View v, Context act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * 获取findStr在fullStr中全部的index的list
     *
     * @param fullStr
     *            将要匹配的整串
     * @param findStr
     *            要在整串中查找的串
     * @return 保存index的list
     */
    public static ArrayList<Integer> getAllIndexOf(String fullStr, String findStr) {
        // Searching restarts one character after each hit, so overlapping matches count: "aaa"
        // with "aa" gives [0, 1]. A null or empty argument returns an empty list, never null.
        int fromIndex = 0;
        ArrayList<Integer> arrIdx = new ArrayList<>();
        if (fullStr != null && !fullStr.equals("") && findStr != null
                && !findStr.equals("")) {
            while ((fullStr.indexOf(findStr, fromIndex) > -1)) {
                int idx = fullStr.indexOf(findStr, fromIndex);
                arrIdx.add(idx);
                fromIndex = idx + 1;
                // Stops once the next search start would pass the end of fullStr.
                if ((idx + 1) < fullStr.length()) {
                    continue;
                } else {
                    break;
                }
            }
        }
        return arrIdx;
    }

    /**
     * 判断输入字符串是否全是汉字
     *
     * @param strName
     * @return
     */
    public static boolean isAllChinese(String strName) {
        // The test is only that every char has a code above 128, so any non-ASCII text passes,
        // including accented letters. The first char at or below 128 ends the loop with false:
        // "ab中" is false at 'a'. Null or empty input gives false.
        boolean result = false;
        if (strName != null && !strName.equals("")) {
            char[] ch = strName.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                char c = ch[i];
                if (c <= 128) {
                    result = false;
                    break;
                } else {
                    result = true;
                }

            }
        }
        return result;
    }

    /**
     * Opens the dialer with the number filled in. If no activity handles ACTION_DIAL, the same
     * intent is retried with ACTION_CALL, which places the call directly. A null context or an
     * empty number does nothing.
     */
    public static void call(Activity context, String phone) {
        if (context != null && phone != null && !phone.equals("")) {

            Intent intent = new Intent();
            intent.setData(Uri.parse("tel:" + phone));
            intent.setAction(Intent.ACTION_DIAL);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                intent.setAction(Intent.ACTION_CALL);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same dial-then-call fallback as the Activity overload. Here a null context or empty
     * number shows a one-second toast instead; with a null context, showToastTime itself does
     * nothing.
     */
    public static void call(Context context, String phone) {
        if (context != null && phone != null && !phone.equals("")) {

            Intent intent = new Intent();
            intent.setData(Uri.parse("tel:" + phone));
            intent.setAction(Intent.ACTION_DIAL);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                intent.setAction(Intent.ACTION_CALL);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            CommonUtil.showToastTime(context, "电话号码为空", 0, 1000);
        }

    }

    /**
     * Encodes the bitmap as PNG, writes it to the share directory under name, and returns that
     * path. The path is returned even when writeToFile returns early or fails, so the result does
     * not prove the file exists. An empty name or null bitmap returns "".
     */
    public static String savaBitmapToFile(String name, Bitmap bitmap){
        String localUrl;
        if(!TextUtils.isEmpty(name) && bitmap!=null){
            byte[] data = Bitmap2Bytes(bitmap);
            localUrl=Environment.getExternalStorageDirectory().getPath()+"/JDCoo/share/"+name;
            writeToFile(localUrl,data);
        }else{
            localUrl="";
        }
        return localUrl;
    }

    /**
     * Decodes encoded image bytes of any format BitmapFactory reads; null, empty or undecodable
     * data returns null.
     */
    public static Bitmap bytes2Bitmap(byte[] data) {
        if (data != null && data.length > 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output; a null bitmap gives
     * null.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        byte[] bs = null;
        if (bm == null) {
            return bs;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bs = baos.toByteArray();
        return bs;
    }

    /**
     * bitmap转drawable
     *
     * @param bitmap
     * @return
     */
    public static Drawable bitmap2Drawable(Context context, Bitmap bitmap) {
        Drawable bd = null;
        if (bitmap == null) {
            return bd;
        }
        // Passing the context's resources lets the drawable size itself for the display density.
        bd = new BitmapDrawable(context.getResources(), bitmap);
        return bd;
    }

    /**
     * drawable转bitmap
     *
     * @param d
     * @return
     */
    public static Bitmap drawable2Bitmap(Context context, Drawable d) {
        Bitmap bm = null;
        if (d == null) {
            return bm;
        }
        // Only a BitmapDrawable is accepted, and any other Drawable type throws
        // ClassCastException. The bitmap returned is the drawable's own.
        BitmapDrawable bd = (BitmapDrawable) d;
        bm = bd.getBitmap();
        return bm;
    }

    /**
     * 判断sdcard是否挂载
     */
    public static boolean getSDCardState() {
        // Storage counts as available when external storage is mounted or when a /flash/ path
        // exists.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File sdcardFlash = new File("/flash/");
        boolean internalFlashExist = sdcardFlash.exists();
        return sdCardExist || internalFlashExist;
    }

    /**
     * 写数据到SD中的文件
     */
    public static void writeToFile(String filePath, byte[] data) {
        FileOutputStream fos = null;
        File fileFile = null;
        // Without available storage the call returns quietly and writes nothing.
        if (!getSDCardState()) {
            return;
        }

        try {
            // Creates only the cache and share directories. A filePath elsewhere needs its parent
            // to exist already; otherwise createNewFile throws and the catch runs.
            CommonUtil.createCacheDir();
            fileFile = new File(filePath);
            if (!fileFile.exists()) {
                fileFile.createNewFile();
            } else {
                fileFile.delete();
                fileFile.createNewFile();
            }
            fos = new FileOutputStream(fileFile);
            fos.write(data);

        } catch (Exception e) {
            // Removes a file left by a failed write, so no truncated file stays behind.
            if (fileFile.exists())
                fileFile.delete();
            JDLog.v("file", "writeFileError: " + e.toString());
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Inflates the custom toast layout, applies the typeface from FontUtil.getSIMYOU, and shows
     * the toast centred with LENGTH_LONG. A positive resid sets the icon's background; zero or a
     * negative value leaves the icon as the layout defines it. A null context does nothing.
     */
    public static void showToastLong(Context context, String text, int resid) {
        if (context != null) {
            LayoutInflater reInflater = LayoutInflater.from(context);
            View view = reInflater.inflate(R.layout.punch_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.punch_toast_tv);
            ImageView iv = (ImageView) view.findViewById(R.id.punch_toast_iv);
            if (resid > 0) {
                iv.setBackgroundResource(resid);
            }

            Typeface type = FontUtil.getSIMYOU(context);
            tv.setTypeface(type);

            tv.setText(text);

            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * Shows the custom toast, then cancels it after time milliseconds, so it can end before
     * LENGTH_LONG runs out. The icon is shown only for a positive resid. new Handler() needs a
     * Looper on the calling thread.
     */
    public static void showToastTime(Context context, String text, int resid, final long time) {
        if (context != null) {
            LayoutInflater reInflater = LayoutInflater.from(context);
            View view = reInflater.inflate(R.layout.punch_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.punch_toast_tv);
            ImageView iv = (ImageView) view.findViewById(R.id.punch_toast_iv);
            Typeface type = FontUtil.getSIMYOU(context);
            if (resid > 0) {
                iv.setBackgroundResource(resid);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }

            tv.setTypeface(type);

            tv.setText(text);

            if (toast != null) {
                toast.cancel();
            }

            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();

            // Cancels whatever toast the shared field holds when the task runs, which may be one
            // shown by a later call, and then resets the field to null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }

                }
            }, time);
        }

    }

    /**
     * Like showToastLong but with LENGTH_SHORT; the icon's visibility is left as the layout
     * defines it.
     */
    public static void showToastShort(Context context, String text, int resid) {
        if (context != null) {
            LayoutInflater reInflater = LayoutInflater.from(context);
            View view = reInflater.inflate(R.layout.punch_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.punch_toast_tv);
            ImageView iv = (ImageView) view.findViewById(R.id.punch_toast_iv);

            Typeface type = FontUtil.getSIMYOU(context);
            if (resid > 0) {
                iv.setBackgroundResource(resid);
            }
            tv.setTypeface(type);

            tv.setText(text);

            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * 自定义Toast式样
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text) {

        // Text-only variant: the icon view is not touched, and no duration is set on the new
        // Toast.
        if (context != null) {
            LayoutInflater reInflater = LayoutInflater.from(context);
            View view = reInflater.inflate(R.layout.punch_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.punch_toast_tv);

            Typeface type = FontUtil.getSIMYOU(context);
            tv.setTypeface(type);

            tv.setText(text);

            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * 获取保存的经纬度
     *
     * @return
     */
    public static Location getSavedLocation() {
        // Reads the coordinates as strings from the app's shared preferences. A missing value
        // becomes "0", so an unsaved location reads as "0", "0" rather than null.
        Location loc = new Location();

        SharedPreferences sharedPreferences = SharePreUtil
                .getJdSharedPreferences();
        String lat = sharedPreferences.getString("locationLatitude", "0");
        String lng = sharedPreferences.getString("locationLongitude", "0");
        loc.setLocationLatitude(lat);
        loc.setLocationLongitude(lng);

        return loc;
    }

    /**
     * 根据角度绘制图片大小
     *
     * @param centerX
     * @param centerY
     * @param radius
     * @return
     */
    public static RectF getArcRectF(int centerX, int centerY, int radius) {
        // Builds the square that bounds a circle, the form drawArc expects: centre (100, 60) with
        // radius 40 gives left 60, top 20, right 140, bottom 100.
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        return rectF;
    }

    /**
     * 获得当前屏幕截图
     *
     * @param act
     * @return
     */
    public static Bitmap getScreenShot(Activity act) {

        // Returns the decor view's drawing-cache bitmap, which belongs to the view. It can be null
        // before layout and is replaced when the cache is rebuilt; the cache stays enabled after
        // the call.
        View decorview = act.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);// 启用绘图缓存
        Bitmap bmp = decorview.getDrawingCache();// 获取屏幕截图
        return bmp;
    }

    /** 截取可见范围内的当前截屏 */
    public static Bitmap shot(Activity activity) {
        // 获取当前可见视图
        View view = activity.getWindow().getDecorView();
        // Builds the cache explicitly so that getDrawingCache returns a current image of the whole
        // window.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // 生成全屏位图
        Bitmap b1 = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Takes the top of the visible frame as the status bar height. With a frame top of 72 on a
        // view 1920 pixels high, the result keeps the rows from 72 down, 1848 pixels high.
        int statusBarHeight = frame.top;

        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, view.getWidth(),
                view.getHeight() - statusBarHeight);
        // 销毁缓存信息
        view.destroyDrawingCache();
        b1.recycle();
        b1 = null;
        return b;
    }

    /**
     * 加锁拍照，一次只能一张
     *
     * @param view
     * @return
     */
    public synchronized static Bitmap getViewShot(View view) {
        // Like the other static synchronized methods here, this locks on the class, so only one of
        // them runs at a time. It returns the view's own cache bitmap, or null for a null view,
        // and leaves the cache enabled.
        Bitmap bmp = null;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            bmp = view.getDrawingCache();
        }
        return bmp;
    }

    /**
     * 将整个布局绘制成图片
     * @param parent
     * @return
     */
    public synchronized static Bitmap getCompleteViewShot(LinearLayout parent) {
        // Draws the whole layout into a new ARGB_4444 bitmap at 16 bits per pixel. The layout must
        // already be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(parent.getWidth(),parent.getHeight(),Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        parent.draw(canvas);
        return bmp;
    }

    /**
     * 将两张照片合成一张
     *
     * @param context
     * @param totop
     * @param tobottom
     * @return
     */
    public static synchronized Bitmap toConformBitmap(Context context,
                                                      Bitmap totop, Bitmap tobottom) {
        // If either input is null, the method returns null and recycles neither bitmap.
        if (totop == null || tobottom == null) {
            return null;
        }
        // The output has the top image's width and the two heights stacked: 400x300 over 400x200
        // gives 400x500. A wider bottom image is clipped on the right, and a narrower one leaves
        // that strip transparent.
        int w = totop.getWidth();
        int h = totop.getHeight();
        int hg = tobottom.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(w, h + hg, Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(totop, 0, 0, null);
        cv.drawBitmap(tobottom, 0, h, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        // Both inputs are recycled here, so callers must not draw or reuse them after this call.
        if (totop != null && !totop.isRecycled()) {
            totop.recycle();
            totop = null;
        }
        if (tobottom != null && !tobottom.isRecycled()) {
            tobottom.recycle();
            tobottom = null;
        }
        return newbmp;
    }

    /**
     *
     * <p>
     * Description: 从任意两个数中随机出一个随机不重复随机数组
     * </p>
     *
     * @param min最小数
     * @param max最大数
     * @param n随机数数量
     * @param currCnt随机数的位置
     * @param set将随机到的数放入set中
     */
    public static void randomSet(int min, int max, int n, int currCnt,
                                 HashSet<Integer> set) {
        // Draws n distinct values from [min, max] into set and retries to replace duplicates. It
        // returns without drawing when n exceeds the size of the range or when max < min.
        if (n > (max - min + 1) || max < min) {
            return;
        }
        for (int i = 0; i < n; i++) {
            // Math.random() falls in [0, 1), so scaling by the range size and truncating gives 0
            // to max - min, which min then shifts: min 1 and max 5 draw from 1 to 5.
            int num = (int) (Math.random() * (max - min + 1)) + min;
            set.add(num);
        }
        // currCnt must be the set's size before this round so that setLen counts only the new
        // members. Example: min 1, max 5, n 3, an empty set and currCnt 0. Draws of 2, 4, 2 leave
        // size 2, so setLen is 2 < 3 and the recursive call asks for 1 more with currCnt 2.
        int setLen = set.size() - currCnt;

        if (setLen < n) {
            randomSet(min, max, n - setLen, set.size(), set);// 递归
        }
    }

    /**
     * bitmap 重设大小
     *
     * @param bitmap等待修改的图片
     * @param width设置宽度
     * @param height设置高度
     * @return修改好的图片
     */
    @Deprecated
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        // Scales x and y by independent factors, so the aspect ratio is not kept: resizing 200x100
        // to 100x100 uses 0.5 and 1.0. Filtering is on. When the size already matches, the same
        // instance is returned.
        if (bitmap == null) {
            return null;
        }

        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        if ((oldWidth != width) || (oldHeight != height)) {
            // 计算缩放比例
            float scaleWidth = ((float) width) / oldWidth;
            float scaleHeight = ((float) height) / oldHeight;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
                    oldHeight, matrix, true);
            return newBitmap;
        }
        return bitmap;
    }

    /**
     * 将中文数字转换为阿拉伯数字
     *
     * @param str
     * @return
     */
    public static String changeChineseNumberToArbic(String str) {
        // Replaces each of the ten single-character numerals 零 to 九 with its digit through
        // getArbicIdx and copies every other char unchanged, so "三号楼二层" becomes "3号楼2层".
        // Place-value characters such as 十 are left as they are, and null input throws.
        char[] arbics = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        char[] chars = str.toCharArray();
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            int idx = getArbicIdx(chars[i]);
            if (idx > -1) {
                sBuffer.append(arbics[idx]);
            } else {
                sBuffer.append(chars[i]);
            }
        }
        return sBuffer.toString();
    }

    /**
     * A linear search of the numeral table: a match's position equals its digit value, and -1
     * means the char is not a numeral.
     */
    private static int getArbicIdx(char ch) {
        char[] arbics = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        for (int i = 0; i < arbics.length; i++) {
            if (arbics[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 创建一个目录用来保存图片
     */
    public static void createCacheDir() {
        // mkdirs also creates missing parent directories. Its result is not checked, so a failure
        // only shows later, when a file is written.
        File sdcardCache = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/JDCoo/cache/");
        if (!sdcardCache.exists()) {
            sdcardCache.mkdirs();
        }
        File sdcardCache1 = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/JDCoo/share/");
        if (!sdcardCache1.exists()) {
            sdcardCache1.mkdirs();
        }

    }

    /**
     * 删除专用于分享的那些图片
     */
    public static void delAllSharePhoto(){
        // Deletes the files directly inside the share directory; a non-empty subdirectory is not
        // removed by delete. deleteOnExit only schedules the directory itself for removal when the
        // VM exits.
        File sdcardCache = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/JDCoo/share/");
        File[] photos = sdcardCache.listFiles();
        if (photos != null) {
            for (File photo : photos) {
                photo.delete();
            }
        }
        sdcardCache.deleteOnExit();
    }

    /**
     * 普通toast
     *
     * @param context
     * @param text
     * @param time
     */
    public static void showNorToast(Context context, String text, int time) {
        // The same time value is passed as the Toast duration argument and as the cancel delay in
        // milliseconds. The Handler is bound to the calling thread's Looper.
        final Toast toast = Toast.makeText(context, text, time);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }

            }
        }, time);
    }

    public static String decimalFormat(float value)
    {
        // Always gives two decimals: 3.14159 gives "3.14" and 2 gives "2.00". DecimalFormat rounds
        // half-even by default, so 0.125 gives "0.12", and the decimal separator follows the
        // default locale.
        DecimalFormat df=new DecimalFormat("0.00");
        String s = df.format(value);
        return s;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if(packageName==null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed while their data was
            // kept. NameNotFoundException is what reports a package as absent.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 图片压缩到100kb以下
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {

        // image must not be null. The result is a new bitmap decoded from the last JPEG bytes, so
        // any transparency is lost, and the original image is not recycled.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // The test uses whole kilobytes after integer division, so any output under 103,424 bytes
        // (101 × 1024) stops the loop. The first pass repeats quality 100; later passes go 90, 80
        // and so on down to 0, which is kept even when still larger.
        while ( baos.toByteArray().length / 1024>100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * URL换成Md5
     * @param url
     * @return
     */
    public static String urlToMd5(String url){
        // Null passes through as null; any other input is hashed by MD5.getMD5ofStr.
        if(url==null){
            return null;
        }else{
            MD5 md5=new MD5();
            return md5.getMD5ofStr(url);
        }
    }

    /**
     * SimpleDateFormat patterns for dateToString and StringTodate; Time_Styel4's "E" formats the
     * weekday name, whose text depends on the default locale.
     */
    public static final String Time_Styel1 = "yyyy-MM-dd HH:mm:ss";
    public static final String Time_Styel2 = "yyyy-MM-dd";
    public static final String Time_Styel3 = "HH:mm";
    public static final String Time_Styel4 = "E";
    public static final String Time_Styel5 = "yy/MM/dd";
    public static final String Time_Styel6 = "yyyy-MM-dd HH:mm";

    public static String cutAddress(String recAddress){
        // Keeps the text after the city marker 市, then after the first 县, or after the first 区
        // when there is no 县: "X市Y区Z" gives "Z". Input without any marker comes back unchanged,
        // and null or empty input gives "".
        if( recAddress == null || recAddress.equals("") ){
            return "";
        }

        String secretAddress = recAddress;
        char city = '市';
        char xian = '县';
        char qu = '区';

        // Only the first 市 counts, and the 县 or 区 search runs on the text that follows it, so a
        // marker before 市 is dropped along with the city part.
        int cityIdx = recAddress.indexOf(city);
        if( cityIdx > -1 ){
            secretAddress = recAddress.substring(cityIdx+1, recAddress.length());
        }
        int xianIdx = secretAddress.indexOf(xian);
        if( xianIdx > -1 ){
            secretAddress = secretAddress.substring(xianIdx+1, secretAddress.length());
        }else{
            int quIdx = secretAddress.indexOf(qu);
            if( quIdx > -1 ){
                secretAddress =secretAddress.substring(quIdx+1, secretAddress.length());
            }
        }

        return secretAddress;
    }

    /**
     * @description 复制数据库
     * @param context
     * @param name
     */
    public static void copyDataBase(Context context, String name){
        if(!getSDCardState() || TextUtils.isEmpty(name)){
            showToast(context, "复制数据库失败");
        }

        // The copy goes into an sqls directory on external storage, under the database's own file
        // name, and replaces any earlier copy there.
        File sdcardCache = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/JDCoo/sqls/");
        // getDatabasePath resolves name inside the app's private database directory.
        File dbFile = context.getDatabasePath(name);
        try{

            if(!dbFile.exists()){
                showToast(context, "复制数据库失败");
            }

            if(dbFile.isFile()){
                File sdcardDB = new File(sdcardCache, dbFile.getName().toString());
                if(!sdcardCache.exists()){
                    sdcardDB.mkdirs();
                }
                if(sdcardDB.exists()){
                    sdcardDB.delete();
                }
                sdcardDB.createNewFile();
                FileInputStream inputStream = new FileInputStream(dbFile) ;
                FileOutputStream outputStream = new FileOutputStream(sdcardDB);
                // Streams the file in 5 KB chunks and writes only len bytes each time, so the
                // final partial chunk is not padded.
                byte[] b = new byte[5*1024];
                int len;
                while((len = inputStream.read(b)) != -1){
                    outputStream.write(b, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                showToast(context, "复制数据库成功");
            }

        }catch(Exception e){
            showToast(context, "复制数据库失败");
            e.printStackTrace();
        }

    }

    /**
     * @description:　复制所有数据库
     */
    public static void copyAllDataBase(Context context){
        if(!getSDCardState()){
            showToast(context, "复制数据库失败");
            return;
        }
        // databaseList names the app's private database files. Each name goes to copyDataBase,
        // which shows its own toast, so several toasts follow in a row, each cancelling the one
        // before.
        String[] fileName = context.databaseList();
        for(int i=0; i<fileName.length; i++){
            copyDataBase(context, fileName[i]);
        }
    }

    /**
     * 判断网络可用
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvailable(Activity ctx) {
        // Any network in the CONNECTED state, of any type, counts as available; no server is
        // contacted to confirm it.
        ConnectivityManager manager = (ConnectivityManager) ctx.getApplicationContext().
                getSystemService(Activity.CONNECTIVITY_SERVICE);
        if(manager != null){
            NetworkInfo[] networkinfo = manager.getAllNetworkInfo();

            if(networkinfo != null && networkinfo.length > 0) {
                for(int i = 0; i < networkinfo.length; i++) {

                    if(networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone; a null time or
     * pattern yields "".
     */
    public static String dateToString(Long time, String styel){
        String sDateTime = "";
        if(time!=null && styel!=null){
            Date date = new Date( time );
            SimpleDateFormat sf = new SimpleDateFormat( styel );
            sDateTime = sf.format( date );
        }
        return sDateTime;
    }

    /**
     * Parses in the default time zone. When time is null or does not match styel, the current time
     * is returned instead, so a bad input looks the same as now. styel must be non-null whenever
     * time is.
     */
    public static Long StringTodate(String time, String styel){
        if(time!=null){
            SimpleDateFormat sf = new SimpleDateFormat( styel );
            try {
                Date date = sf.parse(time);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return new Date().getTime();
    }

    /**
     * @description 是否今天第一次登录
     * @return
     */
    public static boolean isDayFirst(){
        boolean firstDay = false;

        // The day key is a "yyyy-MM-dd" string in the default time zone, so the day changes at
        // local midnight.
        String curData = dateToString(System.currentTimeMillis(), CommonUtil.Time_Styel2);
        String saveData = SharePreUtil.getStringToSharePreference("DAY_FIRST");
        // A missing preference also differs from today, so the first call each day returns true
        // and stores today's date; later calls the same day return false.
        if(!curData.equals(saveData)){
            firstDay = true;
            SharePreUtil.saveStringToSharePreference("DAY_FIRST", curData);
        }
        return firstDay;
    }

    /**
     * @description 是否同一天再次登录
     * @return
     */
    public static boolean isSameLoginDay(){
        boolean firstDay = true;

        String curData = dateToString(System.currentTimeMillis(), CommonUtil.Time_Styel2);
        String saveData = SharePreUtil.getStringToSharePreference("DAY_FIRST");
        // Reads the same DAY_FIRST key without writing it and returns true when the stored day is
        // not today, so after isDayFirst has run today this returns false.
        if(curData.equals(saveData)){
            firstDay = false;
        }
        return firstDay;
    }

    /*
     * 同步今日未完成订单信息并写入数据库
     */

    public static void syncInfoTask(String userName, String deivceUUIDStr, Activity activity,
                                    final DBOrderContactOp dbOp, final HttpResultDo resultDo) {

        // Requests today's unfinished orders for userName. A blank device id falls back to the
        // UUID that StatisticsReportUtil reads. creatFinalUrl runs after all parameters are added.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("mrd/queryTodayUnfinishedOrders");
        setting.putMapParams("erpName", userName);
        setting.putMapParams("deviceId", TextUtils.isEmpty(deivceUUIDStr) ? StatisticsReportUtil
                .readDeviceUUID() : deivceUUIDStr);
        setting.creatFinalUrl();

        RequestManager.addHttpRequestTask(setting, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The "data" field holds a JSON array as a string. A missing field
                            // throws JSONException, which skips setSuccess but still reaches
                            // finalDo.
                            String msg = jsonObject.getString("data");
                            final TouchReceiveMsg msgs[] = JSONHelper.parseArray(msg, TouchReceiveMsg.class);

                            if (msgs != null) {
                                // With a null dbOp this return still runs finalDo through the
                                // finally block, but setSuccess is never called.
                                if (dbOp == null) {
                                    return;
                                }
                                // Each order fills its derived fields through setPinyin,
                                // setFinalFourDeliveryId and setSecretAddress before the list is
                                // inserted.
                                for (int i = 0; i < msgs.length; i++) {
                                    TouchReceiveMsg touchBean = msgs[i];
                                    touchBean.setPinyin();
                                    touchBean.setFinalFourDeliveryId();
                                    touchBean.setSecretAddress();
                                }
                                // The rows are stored before finalDo, so the read that follows sees them.
                                dbOp.insertOrderContactList(msgs);
                            }
                            // Also reached when parseArray returns null, so a response with no
                            // parsed orders still counts as success.
                            resultDo.setSuccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            resultDo.finalDo();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error finalDo runs before setFail, the reverse of the
                        // success path, where setSuccess comes before finalDo.
                        resultDo.finalDo();
                        resultDo.setFail();
                    }
                },
                activity
        );

    }

    /**
     * 清除当前无效的单号
     */
    public static void deleteInvalDelivery(Activity activity, final DBOrderContactOp dbOp, final HttpResultDo resultDo){

        // Runs on the calling thread before the request is queued, and the string it returns is
        // sent as the waybillCodes parameter as it is.
        String deliveryCode = dbOp.searchOldDelivery();

        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("mrd/queryfinishedOrders");
        setting.putMapParams("waybillCodes",deliveryCode);
        setting.creatFinalUrl();

        // This method never calls setSuccess or setFail; callers learn that it has finished only
        // through finalDo, on every path.
        RequestManager.addHttpRequestTask(setting, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            final JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty list returns early, and a missing one throws into the
                            // catch; both still reach finalDo.
                            if(jsonArray==null || jsonArray.length()==0){
                                return;
                            }else{
                                String msgs[] = new String[jsonArray.length()]; // 从json中解析完成的单号
                                for(int i=0; i<jsonArray.length(); i++){
                                    msgs[i] = jsonArray.getString(i);
                                }
                                // Removes from the database the codes the server reports as
                                // finished.
                                dbOp.deleteInvalId(msgs);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            resultDo.finalDo();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       resultDo.finalDo();
                    }
                },
                activity
        );
    }

    /**
     *@ Description: 获取指定时间当天凌晨的时间戳，时间不大于0时取当前时间
     */
    public static long getCur0Time(Long time) {
        // time is unboxed here, so it must not be null; zero or a negative value means now.
        if(time<=0){
            time = System.currentTimeMillis();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Zeroing hour, minute, second and millisecond moves the instant to the start of its day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return calendar.getTimeInMillis();
    }

    /**
     * 将字符串生成二维码图片
     * @return
     */
    public static Bitmap getQRBit(String url){
        if (TextUtils.isEmpty(url)){
            return null;
        }else{
            try {
                if ((url == null) || ("".equals(url)) || (url.length() < 1)) {
                    return null;
                }

                // Fixed 500x500 output; QRCodeWriter scales the code to fill these dimensions.
                int QR_WIDTH = 500;
                int QR_HEIGHT = 500;

                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 指定字符编码为“utf-8”
                BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                        BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

                // A row-major pixel array, so pixel (x, y) sits at index y * 500 + x and (3, 2) is
                // index 1003. Set modules become opaque black and all others opaque white.
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for(int y=0; y<QR_HEIGHT; y++){
                    for(int x=0; x<QR_WIDTH; x++){
                        if(bitMatrix.get(x, y)){
                            pixels[y*QR_WIDTH+x] = 0xff000000;
                        }
                        else{
                            pixels[y*QR_WIDTH+x] = 0xffffffff;
                        }
                    }
                }

                // RGB_565 has no alpha channel and uses 2 bytes per pixel, enough for a picture
                // that holds only black and white.
                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public static void openQRCode(String url, Context mContext) {
        ImageLoader mAsyncImageLoader = RequestManager.getImageLoader();
        // Returns without showing anything when the context, the url or the shared ImageLoader is
        // missing.
        if ((mContext == null) || (url == null) || (mAsyncImageLoader == null))
            return;
        // The server draws the image. The content passes through Uri.encode so characters such as
        // & or = cannot break the query, and the server is asked for 400x400.
        String serivceUrl = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer);
        String codeUrl = String.format("%s/download/drawScanCode?content=%s&width=400&height=400", serivceUrl, Uri.encode(url));
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        View rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.qrcode_item, null, false);
        ImageView img = (ImageView) rootView.findViewById(R.id.iv_qrcode_img);
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // it is first shown, which would replace a view set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DPIUtil.dip2px(mContext, 220);
        lp.height = DPIUtil.dip2px(mContext, 220);
        window.setGravity(Gravity.CENTER);
        window.setContentView(rootView, lp);

        // ImageLoader fetches the server image asynchronously and sets it on img when it arrives,
        // so the dialog first opens without the image.
        mAsyncImageLoader.get( codeUrl, ImageLoader.getImageListener(img, -1, -1));
    }
}
