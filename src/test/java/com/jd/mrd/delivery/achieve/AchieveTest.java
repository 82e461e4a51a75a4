/*
 * Drives the achievement, beans and ranking screens against a fresh seeded local server, signed in
 * as zhangsan. setUp adds to the seed: it dates zhangsan's first gift today and adds fifteen
 * couriers at site 667, eight of them with 100 beans today. This places zhangsan ninth in his
 * site's ranking for today. Tests follow the app from screen to screen with TestSupport and wait
 * on shown texts with shows and rows. Lists move through synthetic drags, and views are laid out
 * again where a frame would have redrawn them.
 */
package com.jd.mrd.delivery.achieve;

import static com.jd.mrd.delivery.TestSupport.*;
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
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.receiver.AlarmReceiver;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.ShareDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** J28 achievements with day / month details and help; J29 beans, JD account and bean rankings; J30 the evening red dot. */
@RunWith(RobolectricTestRunner.class)
public class AchieveTest {
    /**
     * The current test's server. Tests change its state before signing in, and month reads its
     * deliveries.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The arrays are the server's live state, so rows added here are what it serves.
        JsonArray couriers = server.state().getAsJsonArray("couriers"), gifts = server.state().getAsJsonArray("gifts");
        gifts.get(0).getAsJsonObject().addProperty("sendTime", System.currentTimeMillis()); // zhangsan: 5 today, 18 in all
        // Staff numbers run from 40001 to 40015. Eight couriers at 100 beans rank ahead of
        // zhangsan's 5, and the seven with none rank after him.
        for (int i = 1; i <= 15; i++) { // site 667 gets 8 couriers with 100 beans today ahead of zhangsan, 7 with none
            couriers.add(JsonParser.parseString("{name:'c" + i + "',realName:'员工" + i + "',staffNo:'" + (40000 + i) + "',siteCode:'667'"
                    + (i == 1 ? ",photo:'http://127.0.0.1:" + server.getHttpPort() + "/download/drawScanCode?content=c1'}" : "}"))); // c1 has a photo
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
    public void recordCellShowsAchievementsAndOpensDetails() throws Exception {
        Activity main = open(signIn("zhangsan", "123456"));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Clicks grid item 4 with id 4.
        grid.performItemClick(grid.getChildAt(4), 4, 4); // the record cell
        // started skips any other activities the main screen starts until MyAchieveActivity.
        Activity a = open(started(main, MyAchieveActivity.class));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        shows(a, R.id.tvDate, day.format(ago(6)) + " ~ " + day.format(ago(0))); // the week, after the count-up (below 60 steps here)
        // The month sum is computed from the seed, so the expected text holds on any day of the
        // month.
        String month = month("delivered");
        assertEquals("张三 北京朝阳站 28 " + month + " 5 18", texts(a, R.id.tvStaffName, R.id.tvSiteName,
                R.id.tvDayAmount, R.id.tvMonthAmount, R.id.tvDayBeans, R.id.tvToalBeans));
        // The rating must be exactly 4.5: a delta of 0.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.honor_grade_star)).getRating(), 0);
        XYChart chart = ((GraphicalView) ((ViewGroup) a.findViewById(R.id.chart)).getChildAt(0)).getmChart();
        // dataset is private in XYChart; reflection reads the series the screen fed the chart.
        Field dataset = XYChart.class.getDeclaredField("dataset");
        dataset.setAccessible(true);
        XYSeries week = ((XYMultipleSeriesDataset) dataset.get(chart)).getSeriesAt(0);
        String points = ""; // the counts of the last 7 days
        for (int i = 0; i < week.getItemCount(); i++) {
            points += (int) week.getY(i) + " ";
        }
        // The last point, 28, matches today's count in tvDayAmount.
        assertEquals("0 0 40 0 31 35 28 ", points);

        // links and pages are parallel. Each click's intent is checked and kept, so the day, month
        // and help pages can be opened later.
        int[] links = { R.id.tvRight, R.id.tvStaffName, R.id.linear_help, R.id.relaDayAmout, R.id.relaMonthAmout, R.id.linearGoldBeans };
        Class<?>[] pages = { MyHomePage.class, MyHomePage.class, AchieveHelpActivity.class, DayDetailActivity.class,
                MonthDetailActivity.class, MyBeansActivity.class };
        Intent[] opened = new Intent[links.length];
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            // nextStarted removes the intent it returns, so each click in turn sees only its own.
            opened[i] = nextStarted(a);
            assertEquals(pages[i].getName(), opened[i].getComponent().getClassName());
        }
        // The record screen passes today's count to the day page as an extra.
        assertEquals(28, opened[3].getIntExtra("maxDayAmout", 0));
        Activity dayPage = open(opened[3]);
        shows(dayPage, R.id.tvDeliveryAmout, "28");
        // 3 of 28 is 10.71%, shown as 10.7%, and 1 of 28 is 3.57%, shown as 3.6%.
        assertEquals("28 3 10.7% 1 3.6% 2", texts(dayPage, R.id.tvDeliveryAmout, R.id.tvHurlCnt, R.id.tvHurlPercent,
                R.id.tvRejectCnt, R.id.tvRejectPercent, R.id.tvReCastCnt));
        Activity monthPage = open(opened[4]);
        shows(monthPage, R.id.tvDeliveryAmout, month);
        assertEquals(month + " " + month("hurl") + " " + month("reject") + " " + month("recast"),
                texts(monthPage, R.id.tvDeliveryAmout, R.id.tvHurlCnt, R.id.tvRejectCnt, R.id.tvReCastCnt));
        // The month percentages depend on today's date, so only their format is checked.
        assertTrue(texts(monthPage, R.id.tvHurlPercent, R.id.tvRejectPercent).matches("[0-9.]+% [0-9.]+%"));
        monthPage.findViewById(R.id.tvRight).performClick();
        assertEquals(AchieveHelpActivity.class.getName(), nextStarted(monthPage).getComponent().getClassName());

        ListAdapter answers = ((ListView) open(opened[2]).findViewById(R.id.listview)).getAdapter();
        // Eight answers; the eighth, at index 7, is the question about re-cast counts.
        assertEquals("8 什么是再投单量？", answers.getCount() + " " + answers.getItem(7));
    }

    @Test
    public void countCutShortByLeavingGoesOnOnReturn() throws Exception {
        signIn("zhangsan", "123456");
        ShadowChoreographer.setPaused(true); // the loading spinner's frames move the clock only as the test does
        ActivityController<MyAchieveActivity> c = Robolectric.buildActivity(MyAchieveActivity.class).setup();
        final Activity a = c.get();
        // settle moves the clock: a paused frame's barrier holds the reply back until it draws
        settle("the week", new Condition() {
            public boolean holds() {
                // X labels appear on the chart once the week's reply has been bound.
                return ((GraphicalView) ((ViewGroup) a.findViewById(R.id.chart)).getChildAt(0)).getmChart().xLabels.size() > 0;
            }
        });
        // 150 ms into the count-up, the day amount has not reached its final 28.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); // the count is under way
        assertNotEquals("28", texts(a, R.id.tvDayAmount));
        // The screen is left mid-count. Two seconds then pass while it is stopped, and after the
        // return it must still end at 28.
        c.pause().stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        c.restart().start().resume();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        shows(a, R.id.tvDate, day.format(ago(6)) + " ~ " + day.format(ago(0)));
        assertEquals("28", texts(a, R.id.tvDayAmount));
    }

    @Test
    public void beansAccountAndRankings() throws Exception {
        signIn("zhangsan", "123456");
        // Opens the beans screen with an explicit intent rather than through the record screen.
        final Activity beans = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        settle("the beans", new Condition() {
            public boolean holds() {
                // Waits for all four texts together: 5 today, 18 in all, the linked label and the
                // account.
                return texts(beans, R.id.mybeans_today_receive_tv, R.id.mybeans_grandtotal_receive_tv, R.id.mybeans_isbindingaccount_tv,
                        R.id.mybeans_bindingaccount_tv).equals("5 18 关联京东账号 jd_zhangsan");
            }
        });

        beans.findViewById(R.id.mybeans_today_receive_lay).performClick();
        Activity today = open(nextStarted(beans));
        ListView site = (ListView) today.findViewById(R.id.mybeans_detail_lv);
        rows(site, "8 9 10 11 12 13 14"); // the page holding zhangsan (9th)
        // A drag from y 20 down to 400 pulls the list down from its top.
        drag(site, 20, 150, 300, 400); // pull down: the page above
        rows(site, "1 2 3 4 5 6 7 8 9 10 11 12 13 14");
        // scrollTo drags upward until the last position, the footer, is visible, which loads ranks
        // 15 to 18.
        scrollTo(site, site.getCount() - 1); // pull up to the footer: the rest
        rows(site, "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18");
        // Rank 1's row is passed as the recycled view for rank 9. c1's photo request must not land
        // on the row that now shows rank 9.
        View row = list(site).getView(0, null, site); // c1 (rank 1) and his photo
        list(site).getView(8, row, site); // the row recycled for rank 9, who has none
        // A real pause lets the photo request finish; idling then delivers it.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The background must come from the default head portrait resource, not from c1's image.
        assertEquals(R.drawable.default_headportrait, shadowOf(row.findViewById(R.id.mybeans_headportrait_iv).getBackground()).getCreatedFromResId());
        View top = today.findViewById(R.id.mybeans_top_up_button);
        top.performClick();
        // Lays the list out again so getFirstVisiblePosition reflects the jump to the top.
        relayout(site);
        assertEquals(View.GONE + " 1", top.getVisibility() + " " + site.getFirstVisiblePosition()); // the first row (header: not selectable)
        scrollTo(site, 15); // shown again once rows past 13 come in
        assertEquals(View.VISIBLE, top.getVisibility());

        // Mounted external storage lets the share action write its snapshot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        today.findViewById(R.id.tvRight).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JDCoo/share/snapPhoto.png").length() > 0);
        // The mask is shown while the share dialog is up.
        assertEquals(View.VISIBLE, today.findViewById(R.id.share_mask).getVisibility());
        share.dismiss();

        // Child 1 is rank 1's row; child 0 is the header.
        site.performItemClick(site.getChildAt(1), 1, 0);
        Intent other = started(today, OtherHomePage.class);
        CheckOutPageBean first = (CheckOutPageBean) other.getSerializableExtra("Check_Out_Key");
        // The bean carries c1 and 员工1, the name and realName set in setUp.
        assertEquals("c1 员工1", first.getStaffNo() + " " + first.getStaffName());

        today.findViewById(R.id.mybeans_detail_nationwide_tv).performClick();
        ViewPager pager = (ViewPager) today.findViewById(R.id.mybeans_detail_viewpage);
        // The nationwide list is on the pager's last child.
        ListView nation = (ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.mybeans_detail_lv); // page 2
        rows(nation, "8 9 10 11 12 13 14");
        // On the page starting at rank 8, index 4 is rank 12.
        View zhaoliu = list(nation).getView(4, null, nation); // rank 12: the other site's courier
        assertEquals("赵六 北京西 北京海淀站", texts(zhaoliu, R.id.mybeans_username_tv, R.id.mybeans_org_tv, R.id.mybeans_site_tv));

        beans.findViewById(R.id.mybeans_grandtotal_receive_lay).performClick();
        Activity total = open(nextStarted(beans));
        rows((ListView) total.findViewById(R.id.mybeans_detail_lv), "7 8 9 10 11 12"); // pages of 6 by total beans: zhangsan 10th
    }

    @Test
    public void unboundAccountStaysUnlinkedAndNoNetworkAsksNothing() throws Exception {
        // An empty couponAccount leaves zhangsan with no linked JD account.
        server.state().getAsJsonArray("couriers").get(0).getAsJsonObject().addProperty("couponAccount", "");
        signIn("zhangsan", "123456");
        Activity beans = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        shows(beans, R.id.mybeans_grandtotal_receive_tv, "18");
        // A second of looper time lets any later bind of the label run, so the check covers more
        // than the first draw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("未关联京东账号", texts(beans, R.id.mybeans_isbindingaccount_tv));

        // One disconnected NetworkInfo is set for types 0 and 1.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, false, NetworkInfo.State.DISCONNECTED);
        for (int type = 0; type < 2; type++) { // mobile, wifi
            shadowOf((ConnectivityManager) JDSendApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, off);
        }
        Activity offline = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        // The app's own toast layout; the message is read from its text view.
        assertEquals("当前无网络", texts(ShadowToast.getLatestToast().getView(), R.id.punch_toast_tv));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With no request made, both counts stay 0 even after time passes.
        assertEquals("0 0", texts(offline, R.id.mybeans_today_receive_tv, R.id.mybeans_grandtotal_receive_tv));
    }

    @Test
    public void rankingTabsShowOnlyTheirOwnRows() throws Exception {
        signIn("zhangsan", "123456");
        Activity beans = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        int[] lays = { R.id.mybeans_today_receive_lay, R.id.mybeans_grandtotal_receive_lay };
        String[] ranks = { "8 9 10 11 12 13 14", "7 8 9 10 11 12" };
        for (int i = 0; i < lays.length; i++) {
            beans.findViewById(lays[i]).performClick();
            Intent opened = nextStarted(beans);
            Activity ranking;
            // The server's reply to the site tab's first request waits while this thread holds the
            // server's lock, so the tab switch happens first.
            synchronized (server) { // the server answers the site tab's first page only after the switch
                ranking = open(opened);
                ranking.findViewById(R.id.mybeans_detail_nationwide_tv).performClick();
            }
            ViewPager pager = (ViewPager) ranking.findViewById(R.id.mybeans_detail_viewpage);
            ListView nation = (ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.mybeans_detail_lv);
            rows(nation, ranks[i]);
            // Clicking the tab already on show must leave the same ranks, with no site rows mixed
            // in.
            ranking.findViewById(R.id.mybeans_detail_nationwide_tv).performClick(); // the tab on show
            rows(nation, ranks[i]);
        }
    }

    @Test
    public void failingOrOfflineRequestsEndTheirIndicators() throws Exception {
        signIn("zhangsan", "123456");
        Activity beans = open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        beans.findViewById(R.id.mybeans_today_receive_lay).performClick();
        Activity today = open(nextStarted(beans));
        beans.findViewById(R.id.mybeans_grandtotal_receive_lay).performClick();
        Activity total = open(nextStarted(beans));
        ListView[] lists = { (ListView) today.findViewById(R.id.mybeans_detail_lv), (ListView) total.findViewById(R.id.mybeans_detail_lv) };
        rows(lists[0], "8 9 10 11 12 13 14");
        rows(lists[1], "7 8 9 10 11 12");
        server.stop(); // every request now fails at once
        pullBothWays(lists);
        // One more beans screen opens its loading dialog with a request that fails.
        open(new Intent(JDSendApp.getInstance(), MyBeansActivity.class));
        waitFor("the loading dialogs closed", new Condition() {
            public boolean holds() {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // getShownDialogs also lists dismissed dialogs, so isShowing decides.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof LoadingDialog && d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });

        // Offline, the same pulls must end their indicators without any request.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, false, NetworkInfo.State.DISCONNECTED);
        for (int type = 0; type < 2; type++) { // mobile, wifi
            shadowOf((ConnectivityManager) JDSendApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, off);
        }
        pullBothWays(lists);
    }

    /** Pulls each list down and up and waits until both indicators are done. */
    private static void pullBothWays(final ListView[] lists) throws Exception {
        for (final ListView l : lists) {
            // Drags up until the list is at its top, so the following pull down reaches the
            // header.
            while (l.getFirstVisiblePosition() > 0) {
                drag(l, 0, 100, 200, 300);
            }
            // Pulls down at the top, which starts a refresh, then pulls up at the bottom, which
            // starts a load.
            drag(l, 20, 150, 300, 400);
            scrollTo(l, l.getCount() - 1);
            drag(l, 300, 200, 100, 0);
            settle("the indicators done", new Condition() {
                public boolean holds() {
                    // Both tips are back at their idle texts, so both indicators have ended.
                    return texts(l, R.id.head_tipsTextView, R.id.foot_tipsTextView).equals("下拉可以刷新 上拉加载更多");
                }
            });
        }
    }

    @Test
    public void alarmPutsRedDotOnRecordCellUntilOpened() throws Exception {
        Intent start = signIn("zhangsan", "123456");
        SharePreUtil.saveLongtToSharePreference("ACHIEVEMENT_REFRESH_TIME", -1L); // whatever the hour of the sign-in
        ActivityController<MainFragActivity> main = Robolectric.buildActivity(MainFragActivity.class, start).setup();
        GridView grid = (GridView) main.get().findViewById(R.id.gridview);
        assertEquals(View.INVISIBLE, dot(grid));

        // An explicit broadcast delivered straight to AlarmReceiver.
        main.get().sendBroadcast(new Intent(main.get(), AlarmReceiver.class)); // what the 23:00 alarm sends
        ShadowLooper.idleMainLooper();
        // The receiver stores a new refresh time in place of -1.
        assertNotEquals(-1L, SharePreUtil.getLongToSharePreference("ACHIEVEMENT_REFRESH_TIME", -1L));
        assertEquals(View.VISIBLE, dot(grid));

        grid.performItemClick(grid.getChildAt(4), 4, 4);
        started(main.get(), MyAchieveActivity.class);
        // The main screen rechecks the dot only when it comes back through the full lifecycle to
        // resume.
        main.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, dot(grid));
    }

    private static int dot(GridView grid) {
        // The grid's child views change only when it is laid out, so it is laid out before the dot
        // is read.
        relayout(grid);
        return grid.getChildAt(4).findViewById(R.id.red_point).getVisibility();
    }

    /** Lays the view out again, as the next frame would. */
    private static void relayout(View v) {
        // Measures at the current size, exactly, so layout keeps the bounds and only rebinds the
        // children.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** zhangsan's sum of the field over the seed's days of this month. */
    private String month(String field) {
        int sum = 0;
        for (JsonElement e : server.state().getAsJsonArray("deliveries")) {
            JsonObject d = e.getAsJsonObject();
            // 20138 is the staff number the sum is kept for.
            boolean mine = d.get("staffNo").getAsString().equals("20138");
            // Only days of this month count. On the 5th, for example, rows 0 to 4 days ago count.
            sum += mine && d.get("daysAgo").getAsInt() < Calendar.getInstance().get(Calendar.DAY_OF_MONTH) ? d.get(field).getAsInt() : 0;
        }
        return String.valueOf(sum);
    }

    private static Date ago(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private static String texts(Activity a, int... ids) {
        return texts(a.getWindow().getDecorView(), ids);
    }

    private static String texts(View v, int... ids) {
        String s = "";
        for (int id : ids) {
            // The texts are joined by single spaces; every id must name a TextView.
            s += (s.length() > 0 ? " " : "") + ((TextView) v.findViewById(id)).getText();
        }
        return s;
    }

    private static void shows(final Activity a, final int id, final String text) throws Exception {
        settle(text + " in " + a.getResources().getResourceEntryName(id), new Condition() {
            public boolean holds() {
                return texts(a, id).equals(text);
            }
        });
    }


    /**
     * Drops intents for other activities until one names the type. If none comes, nextStarted
     * fails after its timeout.
     */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        Intent i;
        do {
            i = nextStarted(from);
        } while (!i.getComponent().getClassName().equals(type.getName()));
        return i;
    }

    private static ListAdapter list(ListView l) {
        // The list's adapter is wrapped to add the header and footer. The wrapped adapter holds
        // only ranking rows, so its positions are row indexes.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    /** Waits until the ranking's rows show these ranks. */
    private static void rows(final ListView l, final String ranks) throws Exception {
        settle("ranks " + ranks, new Condition() {
            public boolean holds() {
                String s = "";
                for (int i = 0; i < list(l).getCount(); i++) {
                    // Builds each row afresh and reads its rank text.
                    s += (i > 0 ? " " : "") + texts(list(l).getView(i, null, l), R.id.mybeans_rank_tv);
                }
                return s.equals(ranks);
            }
        });
    }

    private static void scrollTo(ListView l, int position) {
        // Each upward drag scrolls further, until the position is visible.
        while (l.getLastVisiblePosition() < position) {
            drag(l, 300, 200, 100, 0);
        }
    }

    private static void drag(ListView l, float... ys) {
        // t is the down time; each later event comes 1000 ms after the one before.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first event is down, the last is up and those between are moves, all at x = 10.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 10, ys[i], 0));
        }
        // Idling runs what the gesture posted, such as a refresh or load request.
        ShadowLooper.idleMainLooper();
    }
}
