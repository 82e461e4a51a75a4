/*
 * Exercises the pages behind the "mine" menu and the home grid apps against a local server whose
 * JSON state the tests edit under the server's lock. home saves which apps the grid shows before
 * signing in, and app opens the i-th one; each screen is then reached by opening the next started
 * intent. Paged lists are checked by counting adapter rows minus the header and footer. They are
 * scrolled to the footer to load the next page, once with the server setting pointed away so the
 * load fails and the footer resets. Asynchronous results are awaited with waitFor or settle until
 * a condition holds.
 */
package com.jd.mrd.delivery.mine;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.*;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.util.*;
import com.jd.mrd.delivery.view.PullToRefreshListView;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** J34-J37: inside-sold page, promotion QR, test location; feedback; questionnaires, learning, recommendations; punch, wisdom. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
    private LocalServer server;
    /**
     * Expected page, download and QR addresses are built from this base.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        base = "http://127.0.0.1:" + server.getHttpPort();
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset here or a test that turned it on would leak it into
        // the next one.
        TestConfig.isUseTestLocation = false;
        stopServer();
    }

    @Test
    public void insideSoldPagePromotionQrAndTestLocation() throws Exception {
        // Turned on before the screens open; the location page must then show its close label, and
        // the button turns the flag back off.
        TestConfig.isUseTestLocation = true;
        Activity main = home("");
        main.findViewById(R.id.rela_mypage).performClick();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) main.findViewById(R.id.listview);
        // Position 2 of the personal page's list opens the inside-sold web page; position 3 below
        // opens the promotion QR page.
        rows.performItemClick(null, 2, 2);
        assertEquals(base + "/insideSold/index", loaded(open(nextStarted(main)), R.id.wv_web));
        rows.performItemClick(null, 3, 3);
        Activity qr = open(nextStarted(main));
        assertEquals("张三  zhangsan", text(qr, R.id.jdAppNameTV));
        // The QR image decodes to a download address carrying the signed-in name, and fetching
        // that address yields a page naming the referrer.
        String content = decode((ImageView) qr.findViewById(R.id.jdAppQRCodeImg));
        assertEquals(base + "/download/jdApp?os=android&erpName=zhangsan", content);
        assertTrue(get(content).contains("推荐人: 张三"));

        main.findViewById(R.id.mypage_child_lay).performLongClick();
        Activity page = open(nextStarted(main));
        ((EditText) page.findViewById(R.id.etLat)).setText("31.23");
        ((EditText) page.findViewById(R.id.etLnt)).setText("121.47");
        page.findViewById(R.id.btnSave).performClick();
        // Saving closes the page and stores both coordinates as strings in shared preferences.
        assertTrue(page.isFinishing());
        assertEquals("31.23 121.47", SharePreUtil.getJdSharedPreferences().getString("locationLatitude", "") + " "
                + SharePreUtil.getJdSharedPreferences().getString("locationLongitude", ""));
        // Reopened directly, since the flag is still on, so its button shows the close label.
        page = open(new Intent(main, ChangeLocation.class));
        assertEquals("关闭测试定位", text(page, R.id.btnCloseTest));
        page.findViewById(R.id.btnCloseTest).performClick();
        assertEquals("打开测试定位", text(page, R.id.btnCloseTest));
        assertFalse(TestConfig.isUseTestLocation);
    }

    @Test
    public void feedbackIsCheckedSentAndListedWithRepliesInPages() throws Exception {
        Activity page = app(home("1"), 0);
        EditText content = (EditText) page.findViewById(R.id.et_suggest_content);
        content.setText("  ");
        // A body of blanks is rejected with a toast and nothing is sent.
        page.findViewById(R.id.iv_suggest_submit).performClick();
        assertEquals("反馈内容不能为空", toast());
        // 250 characters are cut to the field's limit of 200, and the counter shows 200/200.
        content.setText(new String(new char[250]).replace('\0', '好'));
        assertEquals("200 200/200", content.length() + " " + text(page, R.id.tv_suggest_count));
        ((RadioButton) page.findViewById(R.id.rb_complaint)).setChecked(true);
        // The ampersand and percent sign check that the content reaches the server unaltered;
        // after the complaint radio the entry's type is 0.
        content.setText("箱子&破了 100%");
        page.findViewById(R.id.iv_suggest_submit).performClick();
        waitFor("the success toast", new Condition() {
            public boolean holds() {
                return "您的投诉已经提交，请耐心等待回复 ".equals(toast());
            }
        });
        JsonArray feedbacks = server.state().getAsJsonArray("feedbacks");
        // Index 1, because index 0 is the server's seeded entry, which later shows as the oldest
        // row with its reply.
        JsonObject sent = feedbacks.get(1).getAsJsonObject();
        assertEquals("0 箱子&破了 100% zhangsan", sent.get("feedBackType").getAsString() + " "
                + sent.get("feedBackContent").getAsString() + " " + sent.get("erpName").getAsString());
        // After 1.5 s of main-looper time the form has reset: empty text and the suggestion radio
        // checked again.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("", content.getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.rb_suggest)).isChecked());

        // Nine copies of the sent entry, each a minute older than the last; with the seeded and
        // sent ones that makes 11, so the first page shows 10 rows and the next page the 11th.
        synchronized (server) {
            for (int i = 1; i <= 9; i++) {
                JsonObject old = sent.deepCopy();
                old.addProperty("feedBackTime", System.currentTimeMillis() - i * 60000L);
                feedbacks.add(old);
            }
        }
        // After a submit the feedback page starts the history list, which is opened here.
        PullToRefreshListView list = (PullToRefreshListView) open(nextStarted(page)).findViewById(R.id.prl_complaint_list);
        rowsShown(list, 10);
        // Row 1 is the first data row after the header; the new entry has no reply, so its reply
        // block is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_feedBackreply).getVisibility());
        footFails(list);
        nextPage(list, 11);
        View seeded = row(list, 11); // the oldest, with the server's reply
        assertEquals("扫描枪经常断开 运营中心 回复: 已安排更换设备", text(seeded, R.id.tv_feedBack_content) + " "
                + text(seeded, R.id.tv_feedBackreply_replyer) + " " + text(seeded, R.id.tv_feedBackreply_content));

        ActivityController<SuggestComplaints> left = Robolectric.buildActivity(SuggestComplaints.class).setup();
        ((EditText) left.get().findViewById(R.id.et_suggest_content)).setText("再提一条");
        left.get().findViewById(R.id.iv_suggest_submit).performClick();
        waitFor("the success toast", new Condition() {
            public boolean holds() {
                return "您的建议已经提交，请耐心等待回复".equals(toast());
            }
        });
        // Backing out and destroying the page before the 1.5 s delay ends must cancel the pending
        // jump to the history page.
        left.get().onBackPressed(); // before the history page opens
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void questionnairesLearningAndRecommendationsInPages() throws Exception {
        // Extra older copies so the questionnaire and learning lists need a second page.
        add("questionnaires", 7);
        add("studyResources", 5);
        // Menu ids 2, 3 and 4 become grid apps 0, 1 and 2.
        Activity main = home("2,3,4");
        PullToRefreshListView list = (PullToRefreshListView) app(main, 0).findViewById(R.id.questionaire_list);
        rowsShown(list, 8);
        assertEquals("配送员满意度调研", text(row(list, 1), R.id.tvQuesTitle));
        footFails(list);
        nextPage(list, 9);
        // After the last page the footer shows its no-more label.
        assertEquals("没有更多了", text(list, R.id.foot_tipsTextView));

        Activity page = app(main, 1);
        list = (PullToRefreshListView) page.findViewById(R.id.learning_recources_list);
        rowsShown(list, 6);
        footFails(list);
        nextPage(list, 7);
        list.performItemClick(null, 1, 0);
        Intent web = nextStarted(page);
        assertEquals("O2O配送规范", web.getStringExtra("title"));
        Activity study = open(web);
        assertEquals(base + "/page/study-1", loaded(study, R.id.wv_web));
        // The study page hides the right-hand icon, which the activity page below uses to show a
        // QR code.
        assertEquals(View.GONE, study.findViewById(R.id.imgRight).getVisibility());

        synchronized (server) { // two more below the screen's rows; the last one's picture is new (not in the home banner)
            JsonArray acts = server.state().getAsJsonArray("activities");
            JsonObject same = acts.get(0).getAsJsonObject().deepCopy(), last = same.deepCopy();
            last.addProperty("imgSrc", "/download/drawScanCode?content=activity-3&width=700&height=300");
            acts.add(same);
            acts.add(last);
        }
        final Activity days = app(main, 2);
        final ListView items = (ListView) days.findViewById(R.id.lv_decommend);
        // Four rows: the two seeded ones plus the two just added.
        waitFor("the recommendations", new Condition() {
            public boolean holds() {
                return items.getAdapter() != null && items.getAdapter().getCount() == 4;
            }
        });
        final ListAdapter recs = items.getAdapter();
        final View row = items.getChildAt(1);
        pictureWidth("the second row's picture", row, 720);
        // Two loads are queued for index 3, one for the new row and one for the reused row; row is
        // then rebound to index 1. Widths 700 and 720 tell the pictures apart, so a late load for
        // index 3 must not replace row's own picture.
        View lastRow = recs.getView(3, null, items); // scrolled down: the last row asks for its new picture,
        recs.getView(3, row, items); // and so does the second row, reused for it;
        recs.getView(1, row, items); // scrolled back before it came
        pictureWidth("the last picture", lastRow, 700);
        pictureWidth("the reused row's own picture", row, 720);
        items.performItemClick(null, 1, 1);
        Activity day = open(nextStarted(days));
        assertEquals(base + "/page/activity-2", loaded(day, R.id.wv_web));
        day.findViewById(R.id.imgRight).performClick();
        // The share dialog's QR code encodes the activity page's address.
        ImageView code = (ImageView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.iv_qrcode_img);
        assertEquals(base + "/page/activity-2", decode(code));
    }

    @Test
    public void punchPageAndWisdomReports() throws Exception {
        // Menu id 7 alone makes the first grid app the punch-card records page.
        Activity punch = app(home("7"), 0);
        assertEquals(PunchCardRecordsActivity.class, punch.getClass());
        assertNotNull(punch.findViewById(R.id.punch_detail_lv));

        // This account's sign-in opens the wisdom screen directly, with its own tile grid.
        Activity wisdom = open(signIn("lisi", "123456"));
        GridView tiles = (GridView) wisdom.findViewById(R.id.wisdom_gridview);
        assertEquals(2, tiles.getAdapter().getCount()); // SMART_NET_AREA, SMART_NET_KPI
        String[] reports = { "areaActualMonitor/indexPage", "/CoreKPI/index" }, names = { "区域实时监控", "核心KPI考核" };
        String ip = JDSendApp.getInstance().getDeviceInfoMap().get("deviceIp"); // no Wi-Fi here: the local address
        WisdomMPageActivity page = null;
        for (int i = 0; i < reports.length; i++) {
            tiles.performItemClick(null, i, i);
            // Each report address carries the session ticket, org 6, the device IP or an empty
            // value, and an empty imei.
            String url = base + "/smart/" + reports[i] + "?ticket=" + JDSendApp.getInstance().getUserInfo().getTicket()
                    + "&orgId=6&ip=" + (ip == null ? "" : ip) + "&imei=";
            page = open(nextStarted(wisdom));
            assertEquals(names[i], text(page, R.id.wisdom_tvTitle));
            assertEquals(url, loaded(page, R.id.wisdom_m_wv));
            String html = get(url); // the org's two sites: 4 couriers, 4 orders (1 done), 4 O2O orders, 28+22 today
            assertTrue(html, html.contains("<h3>" + names[i] + "</h3>") && html.contains("李四 (lisi) 华北区")
                    && html.contains("运单: 4 (已完成 1)") && html.contains("今日妥投: 50")
                    && html.contains("function refresh(){location.reload();}") && html.contains("javascript:android.goHomePage()"));
        }
        // The refresh button reloads through the page's own script function instead of fetching
        // the address again.
        page.findViewById(R.id.wisdom_imgRefresh).performClick();
        assertEquals("javascript:refresh()", loaded(page, R.id.wisdom_m_wv));
        WebView web = (WebView) page.findViewById(R.id.wisdom_m_wv);
        ((WisdomMPageActivity.JSInterwork) shadowOf(web).getJavascriptInterface("android")).goHomePage();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        System.clearProperty(ClientConfig.LOCAL_SERVER); // the code's own address carries the ticket over https
        tiles.performItemClick(null, 0, 0);
        assertTrue(nextStarted(wisdom).getStringExtra("url").startsWith("https://smart-host.example/smart/areaActualMonitor/"));
    }

    /** Signs in with these home apps (menu ids) and opens the main screen. */
    private static Activity home(String menu) throws Exception {
        // Saved before sign-in so the main screen builds its grid from these ids.
        SharePreUtil.saveStringToSharePreference("MENU_VISIBLE", menu);
        Activity main = open(signIn("zhangsan", "123456"));
        // Cleared so nextStarted later returns only intents started by the test's own clicks.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The page that the home grid's i-th app opens. */
    private static Activity app(Activity main, int i) throws Exception {
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2 + i, 0);
        return open(nextStarted(main));
    }

    /** n older copies of the list's second item, for every area. */
    private void add(String list, int n) {
        synchronized (server) {
            JsonArray items = server.state().getAsJsonArray(list);
            for (int i = 1; i <= n; i++) {
                // Copies index 1 with area 0 and a creation time of 11 to 10+n days ago, so they
                // sort after the seeded items on later pages.
                JsonObject o = items.get(1).getAsJsonObject().deepCopy();
                o.addProperty("area", 0);
                o.addProperty("createTime", System.currentTimeMillis() - (10 + i) * 86400000L);
                items.add(o);
            }
        }
    }

    /** Scrolls to the last row, which brings the footer in sight; it asks for the next page. */
    private static void nextPage(PullToRefreshListView list, int rows) throws Exception {
        toFoot(list);
        rowsShown(list, rows);
    }

    /** The footer's load fails with the server out of reach; the footer is ready to load again. */
    private void footFails(final PullToRefreshListView list) throws Exception {
        System.setProperty(ClientConfig.LOCAL_SERVER, "1:" + server.getPushPort());
        toFoot(list);
        settle("the failed load", new Condition() {
            public boolean holds() {
                // The load has finished failing once the footer shows its pull-up label again and
                // no progress dialog is showing.
                return "上拉加载更多".equals(text(list, R.id.foot_tipsTextView)) && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        System.setProperty(ClientConfig.LOCAL_SERVER, server.setting());
    }

    private static void toFoot(PullToRefreshListView list) {
        // The footer is the adapter's last item, so count - 2 selects the last data row.
        list.setSelection(list.getCount() - 2);
        // Measuring and laying out at the current size applies the selection; the idle scroll
        // state then makes the list check for the visible footer and request the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for the recommendation row to show a picture of this width. */
    private static void pictureWidth(String what, View row, final int width) throws Exception {
        final ImageView image = (ImageView) row.findViewById(R.id.iv_decommend_item);
        settle(what, new Condition() {
            public boolean holds() {
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
            }
        });
    }

    private static void rowsShown(final ListView list, final int n) throws Exception {
        settle(n + " rows", new Condition() {
            public boolean holds() {
                // Minus 2 for the header and footer rows.
                return list.getAdapter().getCount() - 2 == n;
            }
        });
    }

    private static View row(ListView list, int i) {
        // Built with no convertView, so the row is freshly bound and unaffected by recycling.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String loaded(Activity page, int id) {
        return shadowOf((WebView) page.findViewById(id)).getLastLoadedUrl();
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from its text view.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.punch_toast_tv);
    }

    private static String get(String url) throws Exception {
        // The \A delimiter makes the whole response one token.
        return new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
