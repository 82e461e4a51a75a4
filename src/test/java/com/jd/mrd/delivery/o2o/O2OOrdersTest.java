/*
 * Exercises the O2O order pages end to end: the local server publishes and pushes tasks, the app
 * stores them in the O2O table that DBo2oOp reads, and the tests tap tabs, rows and labelled
 * buttons. Each test then checks the server's task JSON, the stored rows and the latest toast.
 * Every test reaches the O2O page through the home grid's fourth cell, which gives an admin
 * account the dispatch page instead. Views are found by their visible text through the text and
 * click helpers, and waits poll Condition objects. Some blocks hold the server's lock on purpose,
 * so that its replies wait until the app has reached a given step.
 */
package com.jd.mrd.delivery.o2o;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.google.gson.JsonObject;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.OrderTaskBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.AdminDispatchActivity;
import com.jd.mrd.delivery.page.LoginActivity;
import com.jd.mrd.delivery.util.SharePreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J14-J17: O2O orders to grab, my orders, an order's detail and an admin's dispatch, from the home grid's O2O cell. */
@RunWith(RobolectricTestRunner.class)
public class O2OOrdersTest {
    private LocalServer server;
    /**
     * Reads the same database the app writes, to check stored and unread orders independently of
     * the UI.
     */
    private final DBo2oOp db = new DBo2oOp();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The spoken list is static and outlives a test, so it is emptied here so each test's
        // alerts start from none.
        SpeechSynthesizer.spoken.clear();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** J14: a pushed order (40) is stored and raises its tab's badge; the tab lists it; 抢单 gives it to me; two at once count two. */
    @Test
    public void grabPushedOrder() throws Exception {
        Activity page = o2oCell(home("zhangsan"));
        server.publishTask("D9001");
        // The tab's texts are joined by the text helper, so the title and its badge count read as
        // "普通订单|1|".
        waitFor("badge", shows(tab(page, 0), "普通订单|1|", true));
        assertEquals(1, db.queryO2OOrderList(1, "zhangsan").size());
        tab(page, 0).performClick();
        waitFor("row", shows(page, "订单号: O2O8001", true));
        click(page, "抢 单");
        waitFor("grabbed", shows(page, "O2O8001", false));
        assertEquals("抢单成功", toast());
        assertEquals("zhangsan", field("D9001", "erpName"));
        // With nothing stored for the account, the query returns null rather than an empty list.
        assertNull(db.queryO2OOrderList(1, "zhangsan"));
        synchronized (server) {
            task("D9003").addProperty("erpName", ""); // open again, beside D9002
        }
        server.publishTask("D9002");
        server.publishTask("D9003");
        String again = push(40, "D9002"); // no new order; the reader acks it only once it has handled both
        // Polls with real sleeps for up to 10 s instead of waitFor, so the main looper stays idle
        // until the server has seen the ack.
        for (long end = System.currentTimeMillis() + 10000; !server.isAcked(again) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // the main looper is held, so both badge updates are queued before either runs
        }
        assertTrue("timed out waiting for the ack", server.isAcked(again));
        // Both queued updates count the stored orders, so the badge shows 2 rather than the last
        // push overwriting the first.
        waitFor("badge of two", shows(tab(page, 0), "普通订单|2|", true));
    }

    /** J14: 忽略 drops an order; one someone else took (-1) goes with its message; the server's clock sets the time left. */
    @Test
    public void ignoreTakenAndServerClock() throws Exception {
        // An offset of 3600000 ms puts the server's clock an hour ahead, so any order due within
        // the hour shows as overdue.
        server.state().addProperty("clockOffset", 3600000);
        Activity page = o2oCell(home("zhangsan"));
        server.publishTask("D9001");
        server.publishTask("D9002");
        // Both orders must be stored before the tab is opened, so its list holds two rows.
        waitFor("two stored", unread(2));
        tab(page, 0).performClick();
        waitFor("rows", shows(page, "剩时\n已超时", true)); // D9001 is due in 55 min: past by the server's clock
        assertTrue(text(page).contains("订单号: O2O8001|一小时达|承诺"));
        click(page, "忽 略"); // the newest row first: D9002
        waitFor("ignored", shows(page, "O2O8002", false));
        synchronized (server) {
            // Another account now holds D9001 on the server, so the grab below is refused and the
            // row and stored copy both go.
            task("D9001").addProperty("erpName", "wangwu");
        }
        click(page, "抢 单");
        waitFor("taken", shows(page, "O2O8001", false));
        assertEquals("该订单已被抢", toast());
        assertNull(db.queryO2OOrderList(1, "zhangsan"));
    }

    /** J14: an order the admin gave me (40, adminDispatch 3) waits under 分配订单 for 确认接单; 50 and 33 mark rows. */
    @Test
    public void dispatchedTabAndMarks() throws Exception {
        // D9002 is already assigned to this courier with adminDispatch 3, so its push belongs
        // under the dispatched tab and not the grab tab.
        Activity page = o2oCell(home("zhangsan"));
        synchronized (server) {
            task("D9002").addProperty("erpName", "zhangsan");
            task("D9002").addProperty("adminDispatch", 3);
        }
        push(40, "D9002");
        server.publishTask("D9001");
        waitFor("two stored", unread(2));
        tab(page, 1).performClick();
        // list(page, 1) is the ViewPager's second page, the dispatched tab's list.
        waitFor("dispatched row", shows(list(page, 1), "O2O8002", true));
        assertFalse(text(list(page, 1)).contains("O2O8001"));
        click(list(page, 1), "确认接单");
        waitFor("confirmed", shows(page, "O2O8002", false));
        // Confirming moves the task to statusId 2 on the server.
        assertEquals("2", field("D9002", "statusId"));
        tab(page, 0).performClick();
        // A 50 frame marks the row cancelled in place and removes the stored copy.
        push(50, "D9001");
        waitFor("cancelled", shows(page, "已取消", true));
        assertNull(db.queryO2OOrderList(1, "zhangsan"));
        push(33, "D9001"); // matched by waybillCode
        waitFor("reached", shows(page, "已被抢", true));
    }

    /** J14: an order another account keeps on this phone stays when mine comes again, and stays unread when I read mine. */
    @Test
    public void anotherAccountsOrderStaysStoredAndUnread() throws Exception {
        Activity main = home("zhangsan");
        // Stored directly under another appertain key with the same delivery id, so the app's copy
        // for this account must coexist with it.
        OrderTaskBean theirs = new OrderTaskBean();
        theirs.setDeliveryId("D9001");
        theirs.setAppertain("admin-lisi");
        db.insertO2OOrder(theirs);
        server.publishTask("D9001");
        waitFor("mine stored", unread(1));
        synchronized (server) {
            task("D9001").addProperty("adminDispatch", 3);
        }
        push(40, "D9001"); // the same order again replaces my stored copy
        // Waits until this account's stored copy shows adminDispatch 3, which proves the push
        // replaced that copy rather than adding a second one.
        waitFor("mine replaced", new Condition() {
            public boolean holds() {
                OrderTaskBean mine = db.queryOrderTaskBeanByDeliveryId("D9001", "zhangsan");
                return mine != null && mine.getAdminDispatch() == 3;
            }
        });
        // The other account's copy is untouched by the replacement and keeps its unread mark.
        assertEquals(1, db.getNoReadO2OOrder("admin-lisi"));
        // Opening the page marks read only the signed-in account's orders.
        o2oCell(main);
        assertEquals(0, db.getNoReadO2OOrder("zhangsan"));
        assertEquals(1, db.getNoReadO2OOrder("admin-lisi"));
    }

    /** J14: the O2O page closed before the server's clock answers: the countdown that the answer starts ends. */
    @Test
    public void countdownEndsWhenPageClosedFirst() throws Exception {
        countdownEndsAfterClose(home("zhangsan"));
    }

    /** J14: O2O_SETTING_SWITCH off alerts on the open O2O page only; on, the socket handler alerts (at most once per 5 s). */
    @Test
    public void newOrderAlertFollowsSetting() throws Exception {
        Activity page = o2oCell(home("zhangsan"));
        // Switched off before the publish, so the alert must come from the open page itself.
        SharePreUtil.saveBooleanToSharePreference("O2O_SETTING_SWITCH", false);
        server.publishTask("D9001");
        waitFor("badge", shows(tab(page, 0), "|1|", true));
        assertEquals("[您有新到订单]", SpeechSynthesizer.spoken.toString());
        // The vibrator shadow reports the last vibration's length, 200 ms.
        assertEquals(200, shadowOf((Vibrator) JDSendApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        SharePreUtil.saveBooleanToSharePreference("O2O_SETTING_SWITCH", true);
        Thread.sleep(5000); // the handler's 5 s gap runs on a clock that every test shares
        // Switched on, the socket handler alerts as well, so the spoken list grows to two entries.
        server.publishTask("D9002");
        waitFor("badge", shows(tab(page, 0), "|2|", true));
        assertEquals("[您有新到订单, 您有新到订单]", SpeechSynthesizer.spoken.toString());
    }

    /** J15: 待送 lists my orders by status; a phone button calls; 取消 hands the order back to the server. */
    @Test
    public void myOrdersCallAndCancel() throws Exception {
        Activity mine = myOrders();
        // Order O2O8004 has a different status, so it appears only on the second tab.
        assertFalse(text(list(mine, 0)).contains("O2O8004"));
        assertTrue(text(list(mine, 1)).contains("订单号 : O2O8004"));
        click(list(mine, 0), "客户电话");
        // The phone button opens a picker, and its tel layout starts the call intent.
        mine.findViewById(R.id.graborders_phone_select_tel_layout).performClick();
        Intent call = nextStarted(mine);
        // Action and data are joined into one string so a single assertion checks both.
        assertEquals(Intent.ACTION_CALL + " tel:010-62000001", call.getAction() + " " + call.getData());
        click(list(mine, 0), "取 消");
        waitFor("cancelled", shows(list(mine, 0), "O2O8003", false));
        assertEquals("成功取消", toast());
        // The cancel hands the order back, and the server clears its erpName to an empty string.
        assertEquals("", field("D9003", "erpName"));
    }

    /** J15: an order the admin assigned to me meanwhile is refused (-100); reloaded, its row has no 取消. */
    @Test
    public void adminAssignedOrderIsNotCancelled() throws Exception {
        Activity mine = myOrders();
        synchronized (server) {
            // Assigned on the server after the list loaded, so the row still offers cancel and
            // only the server's reply refuses it.
            task("D9003").addProperty("adminDispatch", 3);
        }
        click(list(mine, 0), "取 消");
        waitFor("refused", new Condition() {
            public boolean holds() {
                return "管理员分配给您的订单不能取消".equals(toast());
            }
        });
        assertEquals("zhangsan", field("D9003", "erpName"));
        // Tapping the tab reloads the list, and the row rebuilt from the new data no longer has a
        // cancel button.
        tab(mine, 0).performClick();
        waitFor("reloaded", shows(list(mine, 0), "取 消", false));
        assertTrue(text(list(mine, 0)).contains("O2O8003"));
    }

    /** J16: a row of my orders opens its detail, filled from /mrd/queryOrderInfo. */
    @Test
    public void rowOpensOrderDetail() throws Exception {
        Activity mine = myOrders();
        ListView rows = list(mine, 0);
        // Position 1 is D9003's row here; the intent it starts carries the id as the DeliveryId
        // extra.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent open = nextStarted(mine);
        assertEquals("D9003", open.getStringExtra("DeliveryId"));
        Activity detail = open(open);
        waitFor("detail", shows(detail, "冯一", true));
        // Empty texts still add their "|" separator, which is why "||" appears after an empty
        // remark.
        assertTrue(text(detail).contains("运单号:D9003|收货人|姓名:|冯一|地址:|北京市朝阳区东大桥2号楼|电话:|13600000003|订单信息|订单号:|O2O8003|"
                + "时效:|当日达|") && text(detail).contains("12.0元|备注:||商家|名称:|便利蜂|地址:|北京市朝阳区东大桥路8号|电话:|13700000002|"));
    }

    /** J17: an admin's O2O cell opens the dispatch page; a pushed order (42) waits there; 分配 lists couriers; 确定 reassigns. */
    @Test
    public void adminDispatchesOrder() throws Exception {
        synchronized (server) { // a site admin without smart-net rights, who goes on to the main page
            find("couriers", "name", "lisi").remove("authorityCodes");
        }
        Activity page = o2oCell(home("lisi"));
        // The same grid cell opens the dispatch page for an admin.
        assertTrue(page instanceof AdminDispatchActivity);
        server.publishTask("D9001");
        waitFor("badge", shows(page.findViewById(R.id.title_tip_tv), "1", true));
        // Admin orders are stored under the appertain key "admin-" plus the account name.
        assertEquals(1, db.queryO2OAdminOrderList("admin-lisi").size());
        assertEquals("[您有新到未分配订单]", SpeechSynthesizer.spoken.toString()); // switch on: the handler alerts
        // Tapping the title loads the unassigned orders list.
        page.findViewById(R.id.title).performClick();
        waitFor("row", shows(page, "订单号 : O2O8001", true));
        click(page, "分 配");
        ListView couriers = (ListView) page.findViewById(R.id.o2o_admin_dispatch_delivery_select_listview);
        waitFor("couriers", shows(couriers, "王五", true));
        // Each courier row lists the name, then either the pending order count or the distance
        // from the shop.
        assertTrue(text(couriers).contains("张三||待配送订单: 2|") && text(couriers).contains("王五|距离商家: "));
        // Selects the matching courier row, then 确定 sends the assignment.
        for (int i = 0; i < couriers.getChildCount(); i++) {
            if (text(couriers.getChildAt(i)).contains("王五")) {
                couriers.getChildAt(i).performClick();
            }
        }
        page.findViewById(R.id.o2o_admin_dispatch_delivery_select_confirm_but).performClick();
        waitFor("dispatched", shows(page, "O2O8001", false)); // the server's 51 takes it off
        assertEquals("成功分配", toast());
        // The server records the new courier and adminDispatch 3 for the order.
        assertEquals("wangwu 3", field("D9001", "erpName") + " " + field("D9001", "adminDispatch"));
        assertNull(db.queryO2OAdminOrderList("admin-lisi"));
    }

    /** J15: one answer ends both a pull and a tab's loading dialog, whichever came first; orders no longer mine leave. */
    @Test
    public void reloadEndsPullAndDialogAndDropsGoneOrders() throws Exception {
        final Activity mine = myOrders();
        // The pull's request is still pending when the tab is tapped, so a single reply must end
        // both the pull's header and the tab's dialog.
        pull(list(mine, 0));
        tab(mine, 1).performClick(); // while the pull's request is pending
        waitFor("pull ended", shows(list(mine, 0), "正在刷新...", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Holding the lock keeps the server from answering until both the tab's request and the
        // new pull have been sent.
        synchronized (server) { // the tab's request is answered only after the pull
            tab(mine, 0).performClick();
            // Idling lets the tab show its loading dialog, which is then backed out of before the
            // pull starts.
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().onBackPressed(); // the user backs out of its loading dialog
            pull(list(mine, 0));
        }
        waitFor("pull ended", shows(list(mine, 0), "正在刷新...", false));
        synchronized (server) {
            // Both remaining orders now belong to another courier, so the next load finds none for
            // this account.
            task("D9003").addProperty("erpName", "wangwu");
            task("D9004").addProperty("erpName", "wangwu");
        }
        tab(mine, 0).performClick();
        waitFor("none left", new Condition() {
            public boolean holds() {
                // "O2O800" prefixes every order number used here, so no row may contain it.
                return "您当前没有订单".equals(toast()) && !text(mine).contains("O2O800");
            }
        });
    }

    /** J17: a second order with nobody near its shop lists nobody; the page closed before the server's clock answers lets its countdown end. */
    @Test
    public void adminSeesOnlyNearCouriersAndCountdownEnds() throws Exception {
        synchronized (server) {
            find("couriers", "name", "lisi").remove("authorityCodes");
            // A different shop for D9002 gives it its own set of nearby couriers.
            task("D9002").addProperty("shopCode", "S009");
        }
        Activity main = home("lisi");
        Activity page = o2oCell(main);
        server.publishTask("D9001");
        server.publishTask("D9002");
        waitFor("badge", shows(page.findViewById(R.id.title_tip_tv), "2", true));
        page.findViewById(R.id.title).performClick();
        waitFor("rows", shows(page, "订单号 : O2O8002", true));
        click(page, "分 配"); // O2O8001, the one-hour order, is listed first
        final ListView couriers = (ListView) page.findViewById(R.id.o2o_admin_dispatch_delivery_select_listview);
        waitFor("couriers", shows(couriers, "王五", true));
        // Cancel closes the courier picker, so the second order's button below opens it afresh.
        page.findViewById(R.id.o2o_admin_dispatch_delivery_select_cancel_but).performClick();
        synchronized (server) {
            task("D9002").addProperty("siteCode", "669"); // nobody works near its shop now
        }
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.o2o_admin_dispatch_order_listview);
        // Finds the order list row that shows O2O8002 and taps its own 分配 button.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i)).contains("O2O8002")) {
                click(rows.getChildAt(i), "分 配");
            }
        }
        final View loading = page.findViewById(R.id.o2o_admin_dispatch_delivery_loading_layout);
        waitFor("nobody near", new Condition() {
            public boolean holds() {
                // An empty loading text and no courier rows mean the server's reply listed nobody
                // near the shop.
                return text(loading).isEmpty() && !text(couriers).contains("王五");
            }
        });
        // Reuses the admin's main page, so the countdown check runs against the dispatch page.
        countdownEndsAfterClose(main);
    }

    /** A reply with code 400 (the session is gone) takes the O2O page back to login. */
    @Test
    public void sessionFailureReturnsToLogin() throws Exception {
        Activity main = home("zhangsan");
        shadowOf(main).clearNextStartedActivities(); // the gesture lock it asks for
        // A ticket the server does not know makes the page's first request fail its session check.
        JDSendApp.getInstance().getUserInfo().setTicket("expired");
        Activity page = o2oCell(main);
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        // The page finishes itself as well as starting login.
        assertTrue(page.isFinishing());
    }

    private Activity home(String user) throws Exception {
        return open(signIn(user, "123456"));
    }

    /** Taps the home grid's O2O cell (after the two header cells: "5,0,6,7", so the fourth) and opens what it starts. */
    private static Activity o2oCell(Activity main) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
        // The cell's child view is passed along with position and id 3, as a real tap would pass
        // them.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        return open(nextStarted(main));
    }

    /** Opens the O2O cell's page and closes it while the server holds back its clock; the countdown started by the late answer must end. */
    private void countdownEndsAfterClose(Activity main) throws Exception {
        synchronized (server) {
            // The offset makes the server's time an hour ahead, which the wait below uses to tell
            // that the answer has arrived.
            server.state().addProperty("clockOffset", 3600000);
        }
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent intent = nextStarted(main);
        final Activity page;
        synchronized (server) { // the server answers only once the page has closed
            // The page is built and taken through setup, pause, stop and destroy while the lock is
            // held, so the server's answer can only arrive after destroy.
            page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().pause().stop().destroy().get();
        }
        waitFor("the server's clock", new Condition() {
            public boolean holds() {
                // 1800000 ms, half the offset, is a threshold that only the server's shifted clock
                // can pass and the local clock cannot.
                return (Long) ReflectionHelpers.getField(page, "currSystemTime") > System.currentTimeMillis() + 1800000;
            }
        });
        // Scans the live threads for a TimeCountDown whose enclosing instance, the this$0 field,
        // is the closed page. The thread is interrupted and joined for up to 5 s, and it must then
        // have ended.
        for (Thread countdown : Thread.getAllStackTraces().keySet()) {
            if (countdown.getClass().getSimpleName().equals("TimeCountDown") && ReflectionHelpers.getField(countdown, "this$0") == page) {
                countdown.interrupt(); // wakes it from its minute's sleep
                countdown.join(5000);
                assertFalse(countdown.isAlive());
            }
        }
    }

    /** Pulls the list's header down past its height and lets go. */
    private static void pull(View list) {
        // Each pair is an action and a y position: down and move at 0, then move and up at 1000,
        // all at x 10, which drags past the header.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            // The arguments are down time, event time, action, x, y and meta state; the times of 0
            // are never read here.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
    }

    private Activity myOrders() throws Exception {
        Activity page = o2oCell(home("zhangsan"));
        // The title's right-hand button opens my orders, which is then opened from its intent.
        page.findViewById(R.id.title_right_layout).performClick();
        Activity mine = open(nextStarted(page));
        // Returns only after the first tab has listed O2O8003, so every caller starts with loaded
        // rows.
        waitFor("my orders", shows(list(mine, 0), "O2O8003", true));
        return mine;
    }

    private static View tab(Activity page, int index) {
        // The tabs are the children of this layout in order, index 0 being the first tab.
        return ((ViewGroup) page.findViewById(R.id.o2o_order_tabtitle_layout_content)).getChildAt(index);
    }

    private static ListView list(Activity page, int index) {
        // Assumes the ViewPager's children follow tab order, index 0 being the first tab's page.
        return (ListView) ((ViewPager) page.findViewById(R.id.o2o_order_viewpage)).getChildAt(index).findViewById(R.id.o2o_order_listview);
    }

    private JsonObject task(String deliveryId) {
        return find("o2oTasks", "deliveryId", deliveryId);
    }

    private JsonObject find(String list, String key, String value) {
        // The lock is reentrant, so callers that already hold it in their own synchronized blocks
        // can call this too; it returns null when nothing matches.
        synchronized (server) {
            for (Object o : server.state().getAsJsonArray(list)) {
                if (((JsonObject) o).get(key).getAsString().equals(value)) {
                    return (JsonObject) o;
                }
            }
            return null;
        }
    }

    /** Pushes the task as it is now to zhangsan, as the backend does, and returns the frame's uuid. */
    private String push(int category, String deliveryId) {
        JsonObject inner = new JsonObject();
        // The task JSON travels as a string inside an object carrying its category, and the same
        // category is also given to the frame.
        inner.addProperty("socketCategory", category);
        inner.addProperty("message", task(deliveryId).toString());
        return server.push("zhangsan", category, inner.toString());
    }

    private String field(String deliveryId, String key) {
        synchronized (server) {
            // Read under the lock so the value is not taken while a test block is still editing
            // the task.
            return task(deliveryId).get(key).getAsString();
        }
    }

    /** n orders stored in o2omessage since the page marked the others read */
    private Condition unread(final int n) {
        return new Condition() {
            public boolean holds() {
                // Counts only this account's unread rows, so orders stored under other accounts do
                // not affect it.
                return db.getNoReadO2OOrder("zhangsan") == n;
            }
        };
    }

    private static Condition shows(final Object where, final String what, final boolean present) {
        return new Condition() {
            public boolean holds() {
                // With present false, the condition holds once the text has gone, which the waits
                // use for removed rows.
                return text(where).contains(what) == present;
            }
        };
    }

    /** The visible texts under an activity or view, each followed by "|". */
    private static String text(Object where) {
        // Hidden subtrees add nothing; a TextView, buttons included, adds its text and a "|" and
        // ends the descent there.
        View v = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the first visible view whose text is the given one. */
    private static boolean click(Object where, String label) {
        View v = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            // When the label's own view has no click listener, performClick returns false, so the
            // tap goes to its parent, the clickable layout around it.
            return v.performClick() || ((View) v.getParent()).performClick();
        }
        // The search is depth first through visible children only, and the first match wins.
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        // Unlike the Mine tests' helper, this assumes the latest toast has a custom view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.punch_toast_tv)).getText().toString();
    }
}
