package com.jd.mrd.delivery.mine;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.util.TestConfig;
import com.jd.mrd.delivery.view.PullToRefreshListView;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J34-J37: the Mine tab's web page, QR and test location; feedback; questionnaires, learning, recommendations; punch, wisdom. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
    private LocalServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        base = "http://127.0.0.1:" + server.getHttpPort();
    }

    @After
    public void tearDown() {
        TestConfig.isUseTestLocation = false;
        stopServer();
    }

    @Test
    public void insideSoldPageAndTheCouriersDownloadQr() throws Exception {
        Activity main = mineTab();
        WebView web = (WebView) open(row(main, 2)).findViewById(R.id.wv_web);
        assertEquals(base + "/insideSold/index", shadowOf(web).getLastLoadedUrl());
        assertTrue(get(base + "/insideSold/index").contains("京东E卡 100元"));
        Activity qr = open(row(main, 3));
        assertEquals("张三  zhangsan", text(qr, R.id.jdAppNameTV));
        String content = decode((ImageView) qr.findViewById(R.id.jdAppQRCodeImg));
        assertEquals(base + "/download/jdApp?os=android&erpName=zhangsan", content);
        assertTrue(get(content).contains("推荐人: 张三"));
    }

    @Test
    public void aTestLocationIsReportedUntilSwitchedOff() throws Exception {
        TestConfig.isUseTestLocation = true;
        shadowOf(JDSendApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = mineTab();
        main.findViewById(R.id.mypage_child_lay).performLongClick();
        Activity page = open(nextStarted(main));
        assertEquals("关闭测试定位", text(page, R.id.btnCloseTest));
        ((EditText) page.findViewById(R.id.etLat)).setText("31.23");
        ((EditText) page.findViewById(R.id.etLnt)).setText("121.47");
        page.findViewById(R.id.btnSave).performClick();
        assertTrue(page.isFinishing());
        reported(31.23);
        page = open(new Intent(main, ChangeLocation.class));
        page.findViewById(R.id.btnCloseTest).performClick();
        assertEquals("打开测试定位", text(page, R.id.btnCloseTest));
        assertFalse(TestConfig.isUseTestLocation);
    }

    @Test
    public void feedbackIsCheckedSentAndListedWithRepliesInPages() throws Exception {
        Activity page = fromMenu("1");
        EditText content = (EditText) page.findViewById(R.id.et_suggest_content);
        content.setText("  ");
        page.findViewById(R.id.iv_suggest_submit).performClick();
        assertEquals("反馈内容不能为空", toast());
        content.setText(new String(new char[250]).replace('\0', '好'));
        assertEquals(200, content.length());
        assertEquals("200/200", text(page, R.id.tv_suggest_count));
        ((RadioButton) page.findViewById(R.id.rb_complaint)).setChecked(true);
        content.setText("箱子&破了 100%");
        page.findViewById(R.id.iv_suggest_submit).performClick();
        waitFor("the success toast", new Condition() {
            public boolean holds() {
                return "您的投诉已经提交，请耐心等待回复 ".equals(toast());
            }
        });
        JsonArray feedbacks = server.state().getAsJsonArray("feedbacks");
        JsonObject sent = feedbacks.get(1).getAsJsonObject();
        assertEquals("0|箱子&破了 100%|zhangsan", sent.get("feedBackType").getAsString() + "|"
                + sent.get("feedBackContent").getAsString() + "|" + sent.get("erpName").getAsString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("", content.getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.rb_suggest)).isChecked());

        synchronized (server) {
            for (int i = 1; i <= 9; i++) {
                JsonObject old = sent.deepCopy();
                old.addProperty("feedBackTime", System.currentTimeMillis() - (10 - i) * 86400000L);
                feedbacks.add(old);
            }
        }
        PullToRefreshListView list = (PullToRefreshListView) open(nextStarted(page)).findViewById(R.id.prl_complaint_list);
        rowsShown(list, 10);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_feedBackreply).getVisibility());
        nextPage(list, 11);
        View seeded = row(list, 11);
        assertEquals("扫描枪经常断开|运营中心 回复:|已安排更换设备", text(seeded, R.id.tv_feedBack_content) + "|"
                + text(seeded, R.id.tv_feedBackreply_replyer) + "|" + text(seeded, R.id.tv_feedBackreply_content));
    }

    @Test
    public void questionnairesComeEightAPage() throws Exception {
        add("questionnaires", 7, "area", 0);
        Activity page = fromMenu("2");
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.questionaire_list);
        rowsShown(list, 8);
        assertEquals("配送员满意度调研", text(row(list, 1), R.id.tvQuesTitle));
        nextPage(list, 9);
        assertEquals("没有更多了", text(list, R.id.foot_tipsTextView));
    }

    @Test
    public void learningResourcesComeSixAPageAndOpenTheirPage() throws Exception {
        add("studyResources", 5, "area", 0);
        Activity page = fromMenu("3");
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.learning_recources_list);
        rowsShown(list, 6);
        nextPage(list, 7);
        list.performItemClick(null, 1, 0);
        Intent web = nextStarted(page);
        assertEquals("O2O配送规范", web.getStringExtra("title"));
        Activity study = open(web);
        assertEquals(base + "/page/study-1", shadowOf((WebView) study.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals(View.GONE, study.findViewById(R.id.imgRight).getVisibility());
    }

    @Test
    public void recommendationsOpenTheirPageWithItsQr() throws Exception {
        final Activity page = fromMenu("4");
        waitFor("the recommendations", new Condition() {
            public boolean holds() {
                ListView list = (ListView) page.findViewById(R.id.lv_decommend);
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        ((ListView) page.findViewById(R.id.lv_decommend)).performItemClick(null, 1, 1);
        Activity web = open(nextStarted(page));
        assertEquals(base + "/page/activity-2", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        web.findViewById(R.id.imgRight).performClick();
        ImageView code = (ImageView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.iv_qrcode_img);
        assertEquals(base + "/page/activity-2", decode(code));
    }

    @Test
    public void punchRecordsFromTheMenu() throws Exception {
        Activity punch = fromMenu("7");
        assertEquals(PunchCardRecordsActivity.class, punch.getClass());
        assertNotNull(punch.findViewById(R.id.punch_detail_lv));
    }

    @Test
    public void wisdomTilesOpenTheirReportsAndTheBridgeGoesHome() throws Exception {
        Intent home = signIn("lisi", "123456");
        Activity wisdom = open(home);
        GridView tiles = (GridView) wisdom.findViewById(R.id.wisdom_gridview);
        assertEquals(2, tiles.getAdapter().getCount()); // SMART_NET_AREA, SMART_NET_KPI
        tiles.performItemClick(null, 1, 1);
        Intent report = nextStarted(wisdom);
        String url = "http://smart-host.example/smart/CoreKPI/index?ticket=" + JDSendApp.getInstance().getUserInfo().getTicket()
                + "&orgId=6&ip=0.0.0.0&imei=";
        assertEquals(url, report.getStringExtra("url"));
        WisdomMPageActivity page = open(report);
        assertEquals("核心KPI考核", text(page, R.id.wisdom_tvTitle));
        WebView web = (WebView) page.findViewById(R.id.wisdom_m_wv);
        assertEquals(report.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.wisdom_imgRefresh).performClick();
        assertEquals("javascript:refresh()", shadowOf(web).getLastLoadedUrl());
        ((WisdomMPageActivity.JSInterwork) shadowOf(web).getJavascriptInterface("android")).goHomePage();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }

    private Activity mineTab() throws Exception {
        Activity main = open(signIn("zhangsan", "123456"));
        main.findViewById(R.id.rela_mypage).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static Intent row(Activity main, int i) {
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, i, i);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The page that the home grid's only app (the menu id) opens. */
    private static Activity fromMenu(String id) throws Exception {
        SharePreUtil.saveStringToSharePreference("MENU_VISIBLE", id);
        Activity main = open(signIn("zhangsan", "123456"));
        shadowOf(main).clearNextStartedActivities();
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 0);
        return open(nextStarted(main));
    }

    private void add(String list, int n, String field, int value) {
        synchronized (server) {
            JsonArray items = server.state().getAsJsonArray(list);
            for (int i = 1; i <= n; i++) {
                JsonObject o = items.get(1).getAsJsonObject().deepCopy();
                o.addProperty(field, value);
                o.addProperty("createTime", System.currentTimeMillis() - (10 + i) * 86400000L);
                items.add(o);
            }
        }
    }

    private void reported(final double latitude) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.93);
        l.setLongitude(116.45);
        shadowOf((LocationManager) JDSendApp.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        waitFor("latitude " + latitude + " on the server", new Condition() {
            public boolean holds() {
                synchronized (server) {
                    JsonObject me = server.state().getAsJsonArray("couriers").get(0).getAsJsonObject();
                    return me.has("latitude") && me.get("latitude").getAsDouble() == latitude;
                }
            }
        });
    }

    /** Scrolls to the footer, which asks for the next page. */
    private static void nextPage(PullToRefreshListView list, int rows) throws Exception {
        list.setSelection(list.getCount() - 2); // the last row
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rowsShown(list, rows);
    }

    private static void rowsShown(final ListView list, final int n) throws Exception {
        waitFor(n + " rows", new Condition() {
            public boolean holds() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return list.getAdapter().getCount() - 2 == n;
            }
        });
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : text(ShadowToast.getLatestToast().getView(), R.id.punch_toast_tv);
    }

    /** The text of the QR code the image view shows, once it has come. */
    private static String decode(final ImageView view) throws Exception {
        waitFor("the QR image", new Condition() {
            public boolean holds() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    private static String get(String url) throws Exception {
        return new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
