package com.jd.mrd.delivery.achieve;

import static com.jd.mrd.delivery.TestSupport.*;
import static com.jd.mrd.delivery.achieve.AchieveTest.relayout;
import static com.jd.mrd.delivery.achieve.AchieveTest.settle;
import static com.jd.mrd.delivery.achieve.AchieveTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.view.ShareDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J29 my beans: today's and total beans, the JD account, the rankings (tabs, paging both ways, top, share, a row). */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        JsonArray couriers = server.state().getAsJsonArray("couriers"), gifts = server.state().getAsJsonArray("gifts");
        gifts.get(0).getAsJsonObject().addProperty("sendTime", System.currentTimeMillis());
        for (int i = 1; i <= 15; i++) { // 8 with 100 beans today ahead of zhangsan, 7 with none after him
            couriers.add(JsonParser.parseString("{name:'c" + i + "',realName:'员工" + i + "',staffNo:'" + (40000 + i) + "',siteCode:'667'}"));
            if (i <= 8) {
                gifts.add(JsonParser.parseString("{staffNo:'" + (40000 + i) + "',giftCount:100,sendTime:" + System.currentTimeMillis() + "}"));
            }
        }
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void beansAccountAndRankings() throws Exception {
        signIn("zhangsan", "123456");
        final Activity beans = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        settle("the beans", new Condition() {
            public boolean holds() {
                return text(beans, R.id.mybeans_today_receive_tv).equals("5") && text(beans, R.id.mybeans_grandtotal_receive_tv).equals("18")
                        && text(beans, R.id.mybeans_isbindingaccount_tv).equals("关联京东账号");
            }
        });
        assertEquals("jd_zhangsan", text(beans, R.id.mybeans_bindingaccount_tv));

        beans.findViewById(R.id.mybeans_today_receive_lay).performClick();
        Activity today = open(nextStarted(beans));
        final ListView site = (ListView) today.findViewById(R.id.mybeans_detail_lv);
        rows(site, "8 9 10 11 12 13 14"); // the page holding zhangsan (9th)
        drag(site, 20, 150, 300, 400); // pull down: the page above
        rows(site, "1 2 3 4 5 6 7 8 9 10 11 12 13 14");
        site.setSelection(site.getCount() - 2); // the last row
        relayout(site);
        View row = site.getChildAt(site.getChildCount() - 2);
        drag(site, row.getBottom() - 5, row.getBottom() - 60, 0); // pull up: the rest
        rows(site, "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18");
        site.setSelection(site.getCount() - 2); // the last row
        relayout(site);
        View top = today.findViewById(R.id.mybeans_top_up_button);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        relayout(site);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(1, site.getFirstVisiblePosition()); // the first row (the pull-down header is not selectable)

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        today.findViewById(R.id.tvRight).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JDCoo/share/snapPhoto.png").length() > 0);
        assertEquals(View.VISIBLE, today.findViewById(R.id.share_mask).getVisibility());
        share.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, today.findViewById(R.id.share_mask).getVisibility());

        site.performItemClick(site.getChildAt(1), 1, 0);
        Intent other = nextStarted(today);
        assertEquals(OtherHomePage.class.getName(), other.getComponent().getClassName());
        CheckOutPageBean first = (CheckOutPageBean) other.getSerializableExtra("Check_Out_Key");
        assertEquals("c1 员工1", first.getStaffNo() + " " + first.getStaffName());

        today.findViewById(R.id.mybeans_detail_nationwide_tv).performClick();
        ViewPager pager = (ViewPager) today.findViewById(R.id.mybeans_detail_viewpage);
        assertEquals(2, pager.getCurrentItem());
        final ListView nation = (ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.mybeans_detail_lv);
        rows(nation, "8 9 10 11 12 13 14");
        View zhaoliu = list(nation).getView(4, null, nation); // rank 12: the other site's courier
        assertEquals("赵六 北京西 北京海淀站", shown(zhaoliu, R.id.mybeans_username_tv) + " " + shown(zhaoliu, R.id.mybeans_org_tv) + " "
                + shown(zhaoliu, R.id.mybeans_site_tv));

        beans.findViewById(R.id.mybeans_grandtotal_receive_lay).performClick();
        Activity total = open(nextStarted(beans));
        rows((ListView) total.findViewById(R.id.mybeans_detail_lv), "7 8 9 10 11 12"); // pages of 6 by total beans: zhangsan 10th
    }

    @Test
    public void unboundAccountStaysUnlinkedAndNoNetworkAsksNothing() throws Exception {
        server.state().getAsJsonArray("couriers").get(0).getAsJsonObject().addProperty("couponAccount", "");
        signIn("zhangsan", "123456");
        final Activity beans = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        settle("the total", new Condition() {
            public boolean holds() {
                return text(beans, R.id.mybeans_grandtotal_receive_tv).equals("18");
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("未关联京东账号", text(beans, R.id.mybeans_isbindingaccount_tv));

        ConnectivityManager networks = (ConnectivityManager) JDSendApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(networks).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
        Activity offline = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        assertEquals("当前无网络", shown(ShadowToast.getLatestToast().getView(), R.id.punch_toast_tv));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0 0", text(offline, R.id.mybeans_today_receive_tv) + " " + text(offline, R.id.mybeans_grandtotal_receive_tv));
    }

    private static ListAdapter list(ListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    /** Waits until the list's rows show these ranks. */
    private static void rows(final ListView l, final String ranks) throws Exception {
        settle("ranks " + ranks, new Condition() {
            public boolean holds() {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < list(l).getCount(); i++) {
                    b.append(i > 0 ? " " : "").append(shown(list(l).getView(i, null, l), R.id.mybeans_rank_tv));
                }
                return b.toString().equals(ranks);
            }
        });
    }

    private static void drag(ListView l, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 10, ys[i], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
