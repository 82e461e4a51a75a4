/*
 * Exercises the main screen under Robolectric against a local server started for each test, with
 * fine location granted in setUp: its bottom tabs, the home tab's banner and app grid, the app
 * editor and the notices list. Most tests sign in, open MainFragActivity and then read fragments,
 * grid cells or list rows directly through their adapters. Server state, such as notices and
 * couriers, is read and written under the server's lock. The editor writes the home app lists to
 * the preference keys MENU_VISIBLE and MENU_INVISIBLE, and the grid reads them back. Several
 * checks depend on timing: tap sleeps past the editor's 500 ms double-tap guard, and every wait
 * polls the main looper.
 */
package com.jd.mrd.delivery.main;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.NoticeMessageBean;
import com.jd.mrd.delivery.fragment.*;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.PullToRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** J7-J10: the main screen's tabs, the home tab, the home apps (MoreActivity) and the notices tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Fine location is granted so that simulated fixes reach the main screen.
        shadowOf(JDSendApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void tabsSwitchBackAsksAndFixesReachTheServer() throws Exception {
        MainFragActivity main = open(signIn("zhangsan", "123456"));
        // The arrays are parallel: clicking tabs[i] must put shown[i] into linearMain. Home comes
        // last, so the screen ends on its home tab.
        int[] tabs = { R.id.rela_msg, R.id.rela_contact, R.id.rela_mypage, R.id.rela_home };
        Class<?>[] shown = { NoticeMessageFragment.class, ContactListFragment.class, MypageFragment.class, HomePageFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.linearMain).getClass());
        }
        // Back opens the exit confirmation, and its negative button must keep the screen open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing() || main.isFinishing());
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system

        // Simulates a GPS fix at 39.93, 116.45, then polls the first courier record on the server
        // until its latitude matches.
        fix();
        waitFor("the fix on the server", new Condition() {
            public boolean holds() {
                return courier(0).has("latitude") && courier(0).get("latitude").getAsDouble() == 39.93;
            }
        });
        assertEquals("39.93", SharePreUtil.getJdSharedPreferences().getString("locationLatitude", ""));
    }

    @Test
    public void aRestoredScreenShowsOneTab() throws Exception {
        ActivityController<MainFragActivity> c = Robolectric.buildActivity(MainFragActivity.class, signIn("zhangsan", "123456")).setup();
        tab(c.get(), R.id.rela_msg);
        // recreate rebuilds the activity from its saved state after the notices tab was chosen.
        MainFragActivity main = c.recreate().get();
        ShadowLooper.idleMainLooper();
        // Exactly one child must be in the container, so restoring adds no second fragment, and
        // the home fragment is the one shown.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.linearMain)).getChildCount());
        assertEquals(HomePageFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.linearMain).getClass());
    }

    @Test
    public void adminsReportNoFix() throws Exception {
        Robolectric.buildActivity(MainFragActivity.class, signIn("lisi", "123456")).setup();
        fix();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // After the fix, half a second and an idle pass, courier(1), the record this test checks
        // for that account, must still have no latitude.
        assertFalse(courier(1).has("latitude"));
    }

    @Test
    public void homeShowsBannerAppsO2OBadgeAndAchievementDot() throws Exception {
        Intent start = signIn("zhangsan", "123456");
        SharePreUtil.saveLongtToSharePreference("ACHIEVEMENT_REFRESH_TIME", -1L); // whatever the hour of the sign-in
        final MainFragActivity main = open(start);
        // Takes the screen that main starts on opening off the queue, so each opened call below
        // reads what the grid started.
        opened(main);
        waitFor("the banner", new Condition() {
            public boolean holds() {
                return main.findViewById(R.id.home_top_layout).getVisibility() == View.VISIBLE;
            }
        });
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        ShadowLooper.idleMainLooper(); // the banner at its height above the grid
        // 160 dp are converted by the screen density and rounded; at density 2.0 that gives 320
        // px.
        assertEquals(Math.round(160 * main.getResources().getDisplayMetrics().density), pager.getChildAt(0).getHeight());
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(LearningWebPage.class.getName(), web.getComponent().getClassName());
        assertEquals("今日推荐:京东超市满99减50", web.getStringExtra("title"));
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/page/activity-1", web.getStringExtra("url"));
        // For this banner codeurl repeats url.
        assertEquals(web.getStringExtra("url"), web.getStringExtra("codeurl"));
        assertEquals(1, web.getIntExtra("type", 0));

        final GridView grid = (GridView) main.findViewById(R.id.gridview); // 2 header cells, apps 5,0,6,7, more
        Class<?>[] opens = { OrderContactActivity.class, O2OOrderActivity.class, MyAchieveActivity.class,
                PunchCardRecordsActivity.class, MoreActivity.class };
        assertEquals(2 + opens.length, grid.getAdapter().getCount());
        for (int i = 0; i < opens.length; i++) {
            // Item positions start after the two header cells, so the first app is at 2 and more
            // is at 6.
            grid.performItemClick(null, 2 + i, 0);
            assertEquals(opens[i].getName(), opened(main));
        }
        // Opening achievements leaves the stored refresh time at -1.
        assertEquals(-1L, SharePreUtil.getLongToSharePreference("ACHIEVEMENT_REFRESH_TIME", 0L));

        server.publishTask("D9001"); // a new O2O order pushed to the site's couriers
        waitFor("the O2O badge", new Condition() {
            public boolean holds() {
                return "1".equals(text(cell(grid, 1), R.id.tvOrderNum));
            }
        });
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.rela_orderNum).getVisibility());
        // The achievement dot stays hidden until a fresh refresh time is saved and the refresh
        // broadcast is sent.
        assertEquals(View.INVISIBLE, cell(grid, 2).findViewById(R.id.red_point).getVisibility());
        SharePreUtil.saveLongtToSharePreference("ACHIEVEMENT_REFRESH_TIME", System.currentTimeMillis());
        main.sendBroadcast(new Intent("com.DELIVERY.broadcast.achieve_refresh"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.red_point).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, 0).findViewById(R.id.red_point).getVisibility());
    }

    @Test
    public void bannerRollsOnePageEveryFiveSecondsAfterTheUserLeftHomeAndCameBack() throws Exception {
        Intent start = signIn("zhangsan", "123456");
        final MainFragActivity main;
        synchronized (server) { // the banner's replies wait while the user leaves the home tab and comes back
            main = Robolectric.buildActivity(MainFragActivity.class, start).setup().get();
            tab(main, R.id.rela_msg);
            tab(main, R.id.rela_home);
        }
        // The home fragment shown after coming back, and the owner that the carousel threads must
        // point to.
        final HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().findFragmentById(R.id.linearMain);
        final Set<Thread> carousels = new HashSet<Thread>();
        waitFor("a carousel for each reply", new Condition() {
            public boolean holds() {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    // Carousel threads are matched by their class-name suffix and by the
                    // outer-instance field this$0 pointing at this fragment.
                    if (t.getClass().getName().endsWith("$ViewPagerThread") && ReflectionHelpers.getField(t, "this$0") == home) {
                        carousels.add(t);
                    }
                }
                return carousels.size() == 2;
            }
        });
        // The thread still held in pagerThread is the current carousel, and the other one is the
        // replaced carousel, which must run out.
        carousels.remove(ReflectionHelpers.getField(home, "pagerThread"));
        final Thread replaced = carousels.iterator().next();
        waitFor("the replaced carousel's last step", new Condition() {
            public boolean holds() {
                return !replaced.isAlive();
            }
        });
        ShadowLooper.idleMainLooper();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // With two pages each step flips the current item, from 0 to 1 and then from 1 to 0.
        for (int step = 0; step < 2; step++) { // the new carousel's steps, 5 s apart: the other of the two pages each
            final int page = pager.getCurrentItem();
            waitFor("the next page", new Condition() {
                public boolean holds() {
                    return pager.getCurrentItem() == 1 - page;
                }
            });
        }
    }

    @Test
    public void moreAddsAndRemovesHomeAppsUpToFiveDownToNone() throws Exception {
        MainFragActivity main = open(signIn("zhangsan", "123456"));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Position 2 + 4 is the fifth app cell, the more button, which is started for a result.
        grid.performItemClick(null, 2 + 4, 0);
        ShadowActivity.IntentForResult more = shadowOf(main).getNextStartedActivityForResult();
        ListView rows = (ListView) open(more.intent).findViewById(R.id.listview);
        // Row 3 shows four of the five home slots in use.
        assertEquals("(4/5)", text(row(rows, 3), R.id.tvNumber));
        assertEquals("建议与投诉", text(row(rows, 0), R.id.tvName));
        tap(rows, 0);
        // menus() reads visible|invisible, and adding row 0 appends app 1 to the visible list.
        assertEquals("5,0,6,7,1|2,3,4", menus());
        tap(rows, 0); // a sixth: refused
        assertEquals("5,0,6,7,1|2,3,4", menus());
        assertEquals("O2O接单", text(row(rows, 4), R.id.tvName));
        // Row 4 removes app 0 from the visible list and appends it to the invisible list.
        tap(rows, 4);
        assertEquals("5,6,7,1|2,3,4,0", menus());
        for (int r : new int[] { 5, 6, 7, 7 }) { // remove 我的战绩, 打卡, 建议与投诉, and the last one (button hidden)
            tap(rows, r);
        }
        // With all five removed the visible list is empty, and the invisible list ends with
        // 6,7,1,5 in the order they were removed.
        assertEquals("|2,3,4,0,6,7,1,5", menus());
        assertEquals("联系客户(0/5)", text(row(rows, 7), R.id.tvName) + text(row(rows, 7), R.id.tvNumber));
        assertEquals(View.VISIBLE, row(rows, 7).findViewById(R.id.linear_Bottom).getVisibility());
        for (int i = 0; i < 8; i++) {
            assertEquals(View.VISIBLE, row(rows, i).findViewById(R.id.btnOpertion).getVisibility());
        }
        assertEquals("打卡", text(row(rows, 5), R.id.tvName));
        // Adding 打卡 again puts 7 alone in the visible list.
        tap(rows, 5);
        assertEquals("7|2,3,4,0,6,1,5", menus());

        // Even with the result canceled the grid reloads: two header cells plus app 7 and the more
        // cell make 4.
        shadowOf(main).receiveResult(more.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2 + 2, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 0);
        assertEquals(PunchCardRecordsActivity.class.getName(), opened(main));
    }

    @Test
    public void noticesComeInPagesOfTenAndOpenByType() throws Exception {
        // Eight extra notices, i minutes old, on top of the server's own, enough for a first page
        // of ten.
        for (int i = 1; i <= 8; i++) {
            addNotice("通知" + i, i);
        }
        ActivityController<MainFragActivity> c = Robolectric.buildActivity(MainFragActivity.class, signIn("zhangsan", "123456")).setup();
        MainFragActivity main = c.get();
        opened(main);
        main.findViewById(R.id.rela_msg).performClick();
        ShadowLooper.idleMainLooper();
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.prl_message_list);
        rowsShown(list, 10);
        // A notice dated now, the newest of all, which must come first after the pull.
        addNotice("新通知", 0);
        long t = android.os.SystemClock.uptimeMillis();
        // A downward drag at y = 20, 150, 280 and 410, 100 ms apart, followed by the release that
        // starts pull-to-refresh.
        int[] pull = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < pull.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, pull[i], 10, 20 + i * 130, 0));
        }
        waitFor("the first page again", new Condition() {
            public boolean holds() {
                return ((NoticeMessageBean) list.getItemAtPosition(2)).getTitle().equals("新通知");
            }
        });
        // The footer request adds the rest, for 12 in all.
        nextPage(list, 12);
        nextPage(list, 12); // an empty page: the footer stops
        assertEquals("没有更多了", text(list, R.id.foot_tipsTextView));

        Class<?>[] opens = { TextMessageActivity.class, LearningRecourcesActivity.class, QuestionnaireActivity.class };
        int[] at = { 1, 11, 12 };
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, at[i], 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            // Pausing and resuming between taps brings main back to the foreground, as after
            // returning from the opened screen.
            c.pause().resume();
            if (i == 0) {
                View page = open(next).findViewById(android.R.id.content);
                assertEquals("春节配送安排", text(page, R.id.tv_message_title));
                assertEquals("春节期间请按站点排班表上岗。", text(page, R.id.tv_message_content));
                assertTrue(text(page, R.id.tv_message_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
            }
        }
    }

    private static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls to the footer, which asks for the next page. */
    private static void nextPage(PullToRefreshListView list, int rows) throws Exception {
        // getCount - 2 selects the last row before the footer, so the footer comes into view.
        list.setSelection(list.getCount() - 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The idle scroll state is what makes the list ask for the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rowsShown(list, rows);
    }

    private static void rowsShown(final ListView list, final int n) throws Exception {
        waitFor(n + " notices", new Condition() {
            public boolean holds() {
                // Subtracts 2 for the header and the footer; the footer text must also have left
                // its loading state.
                return list.getAdapter().getCount() - 2 == n && !"正在加载...".equals(text(list, R.id.foot_tipsTextView));
            }
        });
    }

    private void addNotice(String title, int minutesAgo) {
        synchronized (server) {
            // Each notice is dated minutesAgo before now; 3 minutes gives now minus 180000 ms.
            server.state().getAsJsonArray("notices").add(JsonParser.parseString("{orgId:0,msgType:1,title:'" + title
                    + "',updateTime:" + (System.currentTimeMillis() - minutesAgo * 60000L) + "}"));
        }
    }

    private JsonObject courier(int i) {
        synchronized (server) {
            return server.state().getAsJsonArray("couriers").get(i).getAsJsonObject();
        }
    }

    private static String opened(Activity from) throws Exception {
        return nextStarted(from).getComponent().getClassName();
    }

    private static View row(ListView rows, int i) {
        return rows.getAdapter().getView(i, null, rows);
    }

    private static View cell(GridView grid, int i) {
        // Skips the first getNumColumns positions, so i counts the cells after the grid's first
        // row.
        return grid.getAdapter().getView(grid.getNumColumns() + i, null, grid);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a row's add/remove button as the user does: taps closer than 500 ms apart count once. */
    private static void tap(ListView rows, int i) throws Exception {
        // Sleeping 600 ms keeps each tap outside the 500 ms window, so every call counts.
        Thread.sleep(600);
        row(rows, i).findViewById(R.id.btnOpertion).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String menus() {
        // Both lists joined with | so that one string comparison checks both.
        return SharePreUtil.getStringToSharePreference("MENU_VISIBLE") + "|" + SharePreUtil.getStringToSharePreference("MENU_INVISIBLE");
    }

    private static void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.93);
        l.setLongitude(116.45);
        // simulateLocation delivers the fix to listeners that are already registered, as a live
        // GPS update would.
        shadowOf((LocationManager) JDSendApp.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }
}
