/*
 * Runs the main screen: a four-tab bottom menu over one fragment container, plus a message-count
 * badge and a Back-key exit dialog. onCreate attaches the home fragment, sets up the menu and the
 * badge, and registers a receiver that finishes the activity when the close-main-page broadcast
 * arrives. Tab clicks change the icon highlight and replace the container's fragment, but tabs 1
 * and 2 only show a toast. Confirming the exit dialog deletes shared photos, releases the message
 * client and ends the process. onDestroy unregisters the receiver and drops view references.
 * uploadLocation sends the user's coordinates as a GET request.
 */
package com.jd.mrd.delivery.page;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.fragment.BaseFragment;
import com.jd.mrd.delivery.fragment.HomePageFragment;
import com.jd.mrd.delivery.fragment.MypageFragment;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页，底部菜单切换各个fragment
 */
public class MainFragActivity_test extends FragmentActivity {
    /**
     * arrMenuImg, menuRelas, views and both drawable arrays share one tab index: 0 home, 1
     * messages, 2 contacts, 3 my page.
     */
    private ImageView[] arrMenuImg;
    private RelativeLayout[] menuRelas;
    /**
     * Starts at 0 because initViewPager attaches the home fragment first.
     */
    private int currIndex = 0;

    private BaseFragment view1, view2, view3, view4;
    private List<BaseFragment> views;

    private int[] arrSelectImgRes;
    private int[] arrNormalImgRes;

    /**
     * rela_msgNum is the badge container, tvMsgNum shows the count and tvPlus is the overflow
     * marker beside it.
     */
    private RelativeLayout rela_msgNum;
    private TextView tvMsgNum;
    private TextView tvPlus;

    private SharedPreferences sharedPreferences;
    private AlertDialog exitDialog;

    private double locationLatitude = 0;
    private double locationLongitude = 0;

    private boolean mStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainfragment);

        sharedPreferences = SharePreUtil.getJdSharedPreferences();

        initViewPager();
        initMenuRes();

        // initMsgNumView must run before setMsgNum, which uses rela_msgNum, tvMsgNum and tvPlus.
        // setMsgNum(0) then changes the badge from INVISIBLE to GONE so it takes no layout space.
        initMsgNumView();
        setMsgNum(0);


        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.rootLayout);
        frameLayout.setBackgroundResource(R.drawable.light_bg);

        SharePreUtil.getGesturePasswordSharedPreferences();

        JDSendApp.getInstance().getUserInfo();
        // Paired with unRegisterReceiver in onDestroy.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        free();
    }

    /**
     * Runs after unRegisterReceiver, and it leaves the receiver field set.
     */
    private void free() {
        view1 = null;
        view2 = null;
        view3 = null;
        view4 = null;
        views = null;
        arrMenuImg = null;
        menuRelas = null;
        rela_msgNum = null;
        sharedPreferences = null;
        exitDialog = null;
        handler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dialogOnExit();
            return true;
        }
        // Back is consumed: it never closes the activity directly and only opens the exit dialog.
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is built once, kept in exitDialog and shown again on later Back presses.
     */
    public void dialogOnExit() {
        if (exitDialog != null) {
            exitDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认退出吗？");
            builder.setTitle("提示");

            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit(0) ends the whole process, so it stays last, after the photos
                    // are deleted and the message client is released.
                    dialog.dismiss();
                    CommonUtil.delAllSharePhoto();
                    MainFragActivity_test.this.finish();
                    MessageClient client = MessageClient.getInstance(null, null, null);
                    client.release();
                    System.exit(0);
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            exitDialog = builder.create();
            exitDialog.show();
        }
    }

    private Handler handler = new Handler();
    /**
     * 提示关闭主界面
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jd.mrd.delivery.closeMainPage")) {
                MainFragActivity_test.this.finish();
            }
        }
    };

    private final void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jd.mrd.delivery.closeMainPage");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The empty catch swallows it and any other exception, so onDestroy still reaches free().
     */
    private final void unRegisterReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception localException) {
            }
        }
    }

    private final String TAG = "mainFrame";
    /**
     * Both listeners only log the response or the error under the "uploadLocation" tag. Nothing is
     * retried or shown to the user.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {

            JDLog.v("uploadLocation", "jsonObject = " + jsonObject.toString());
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            JDLog.v("uploadLocation", "error = " + error.toString());
        }
    };

    /**
     * Sends only when the app and its user info exist, so onCreatHttpSetting_updateLocation can
     * read the user info without a null check. The request is tagged with this activity in
     * RequestManager.
     */
    private void uploadLocation(double latitude, double longitude) {
        if (JDSendApp.getInstance() != null
                && JDSendApp.getInstance().getUserInfo() != null) {
            MyJsonRequest jsonRequest = new MyJsonRequest(Request.Method.GET,
                    onCreatHttpSetting_updateLocation(latitude, longitude), listener,
                    errorListener);
            RequestManager.addRequest(jsonRequest, MainFragActivity_test.this);
        }
    }

    /**
     * Builds the GET URL for function o2o/reportGPS. The user name goes in as erpid, along with
     * the staff number and both coordinates written with String.valueOf, e.g. 39.9 becomes "39.9".
     */
    private String onCreatHttpSetting_updateLocation(double latitude, double longitude) {
        HttpSetting httpSetting = new HttpSetting();
        // 接口
        httpSetting.setFunctionId("o2o/reportGPS");

        httpSetting.putMapParams("erpid", JDSendApp.getInstance().getUserInfo().getName());
        httpSetting.putMapParams("staffNo", JDSendApp.getInstance().getUserInfo().getStaffNo());
        httpSetting.putMapParams("latitude", String.valueOf(latitude));
        httpSetting.putMapParams("longitude", String.valueOf(longitude));
        return httpSetting.creatFinalUrl();
    }

    private void initMsgNumView() {
        rela_msgNum = (RelativeLayout) findViewById(R.id.rela_msgNum);
        rela_msgNum.setVisibility(View.INVISIBLE);
        tvMsgNum = (TextView) findViewById(R.id.tvMsgNum);
        tvPlus = (TextView) findViewById(R.id.tvPlus);
    }

    private void setMsgNum(int msgNum) {
        // 首先判断有几位数
        if (msgNum == 0) {
            rela_msgNum.setVisibility(View.GONE);
        } else {
            rela_msgNum.setVisibility(View.VISIBLE);

            String str_msgNum = msgNum + "";
            // Any count of three or more characters is capped. For example, 150 shows "99" with
            // tvPlus visible, and 42 shows "42" with tvPlus hidden.
            if (str_msgNum.length() >= 3) {
                str_msgNum = "99";
                tvPlus.setVisibility(View.VISIBLE);
            } else {
                tvPlus.setVisibility(View.GONE);
            }
            tvMsgNum.setText(str_msgNum);
        }
    }

    private void initMenuRes() {
        ImageView img1 = (ImageView) findViewById(R.id.home_menu_mg1);
        ImageView img2 = (ImageView) findViewById(R.id.home_menu_mg2);
        ImageView img3 = (ImageView) findViewById(R.id.home_menu_mg3);
        ImageView img4 = (ImageView) findViewById(R.id.home_menu_mg4);
        arrMenuImg = new ImageView[]{img1, img2, img3, img4};
        arrSelectImgRes = new int[]{R.drawable.home_menu_first_down,
                R.drawable.home_menu_msg_down, R.drawable.home_menu_contact_down,
                R.drawable.home_menu_mypage_down};
        arrNormalImgRes = new int[]{R.drawable.home_menu_first_default,
                R.drawable.home_menu_msg_default,
                R.drawable.home_menu_contact_default,
                R.drawable.home_menu_mypage_default};

        // menu items
        // 首页
        RelativeLayout relaHome = (RelativeLayout) findViewById(R.id.rela_home);
        // 消息
        RelativeLayout relaMsg = (RelativeLayout) findViewById(R.id.rela_msg);
        // 通讯录
        RelativeLayout relaContact = (RelativeLayout) findViewById(R.id.rela_contact);
        // 我的
        RelativeLayout relaMypage = (RelativeLayout) findViewById(R.id.rela_mypage);
        menuRelas = new RelativeLayout[]{relaHome, relaMsg, relaContact, relaMypage};

        // Each tab gets an equal share of the screen width by integer division. For example, 1080
        // px gives 270 each, and 1082 px also gives 270, leaving 2 px unassigned.
        for (int i = 0; i < menuRelas.length; i++) {
            // 根据屏幕分辩率 设置几个模块的宽度
            menuRelas[i].getLayoutParams().width = DPIUtil.getScreen_width()
                    / menuRelas.length;

            // A final copy of i, so each listener keeps its own tab index.
            final int itemIdx = i;
            menuRelas[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View container) {
                    // Tapping the current tab does nothing. Tabs 1 and 2 only post a "coming soon"
                    // toast and return before any state changes, so currIndex never becomes 1 or
                    // 2.
                    if (itemIdx != currIndex) {
                        if (itemIdx == 1 || itemIdx == 2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CommonUtil.showToastTime(getApplicationContext(), "敬请期待",
                                            Toast.LENGTH_SHORT, 500);

                                }
                            });
                            return;
                        }
                        // The old icon is reset before currIndex moves on. Swapping these steps
                        // would leave the previous tab highlighted. The replace then shows the
                        // fragment stored at the same index.
                        arrMenuImg[currIndex].setBackgroundResource(arrNormalImgRes[currIndex]);
                        currIndex = itemIdx;
                        arrMenuImg[currIndex].setBackgroundResource(arrSelectImgRes[currIndex]);
                        getSupportFragmentManager().beginTransaction().replace(R.id.linearMain, views.get(itemIdx)).commit();
                    }
                }
            });
        }
    }


    /**
     * All four slots are added so list indices match tab indices. Only view1 is attached, matching
     * currIndex 0; replace drops a fragment restored in the container.
     */
    private void initViewPager() {
        views = new ArrayList<BaseFragment>();
        view1 = new HomePageFragment();
        view4 = new MypageFragment();

        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        getSupportFragmentManager().beginTransaction().replace(R.id.linearMain, view1).commit();
    }

}
