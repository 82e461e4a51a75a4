package com.jd.mrd.delivery.contact;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.google.zxing.BarcodeFormat;
import com.jd.mrd.common.msg.NIOClientNative;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.VoiceRecogActivity;
import com.weltetia.lib.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** J18-J20: contact customers (联系客户) from the home grid, with its search, scan, voice search, drawer and pushes. */
@RunWith(RobolectricTestRunner.class)
public class OrderContactTest {
    private LocalServer server;
    private Activity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // a fresh process has no push client yet; a kept one would still aim at the last test's server
        ReflectionHelpers.setStaticField(NIOClientNative.class, "nIOClientNative", null);
        main = TestSupport.open(TestSupport.signIn("zhangsan", "123456"));
    }

    @After
    public void tearDown() {
        System.clearProperty(VoiceRecognitionClient.WORDS);
        TestSupport.stopServer();
    }

    @Test
    public void todaysOrdersSearchAndCall() throws Exception {
        // an order of two days ago, still on the phone, which the server has finished since
        push(server, 30, order("VA10000000003", "孙七", "北京市朝阳区东三环中路1号", -2 * 86400000L, "0"));
        final DBOrderContactOp db = new DBOrderContactOp(main);
        settle("the pushed order", new TestSupport.Condition() {
            public boolean holds() {
                return db.searchByDeliveryId("VA10000000003").getDeliveryId() != null;
            }
        });
        Activity page = openPage();
        settle("the finished order dropped", new TestSupport.Condition() {
            public boolean holds() {
                return db.searchByDeliveryId("VA10000000003").getDeliveryId() == null && rows() == 2;
            }
        });
        EditText search = (EditText) page.findViewById(R.id.etSearch);
        search.setText("刘");
        assertEquals("刘一", only());
        search.setText("chener");
        assertEquals("陈二", only());
        search.setText("光华");
        assertEquals("陈二", only());
        search.setText("没有这个人");
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rela_noResult).getVisibility());
        search.setText("");
        assertEquals(2, rows());

        View row = row(0);
        OrderContactBean first = (OrderContactBean) list.getAdapter().getItem(0);
        row.findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals("tel:" + first.getReceiveMobile(), dial.getDataString());
        assertEquals(1, db.searchByDeliveryId(first.getDeliveryId()).getDialCount());
        assertEquals("已拨1次", ((TextView) row(0).findViewById(R.id.tvCallCnt)).getText().toString());
    }


    @Test
    public void pushedOrderShowsRedDotThenReachedAndRefused() throws Exception {
        final Activity page = openPage();
        settle("today's orders", new TestSupport.Condition() {
            public boolean holds() {
                return rows() == 2;
            }
        });
        push(server, 30, order("VA10000000009", "吴九", "北京市朝阳区建国路100号", 0, "0"));
        final View dot = page.findViewById(R.id.imgRedDot);
        settle("the red dot", new TestSupport.Condition() {
            public boolean holds() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, rows());
        page.findViewById(R.id.relaTitleCenter).performClick();
        settle("the new order listed", new TestSupport.Condition() {
            public boolean holds() {
                return rows() == 3 && dot.getVisibility() == View.GONE;
            }
        });
        push(server, 31, "{\"waybillCode\":\"VA10000000009\",\"opeUserId\":\"zhangsan\"}");
        push(server, 32, "{\"waybillCode\":\"VA10000000001\",\"opeUserId\":\"zhangsan\"}");
        settle("reached and refused", new TestSupport.Condition() {
            public boolean holds() {
                return "妥投".equals(status("VA10000000009")) && "拒收".equals(status("VA10000000001"));
            }
        });
        assertNull(status("VA10000000002"));
    }

    @Test
    public void drawerAddressKeywordFilters() throws Exception {
        final Activity page = openPage();
        page.findViewById(R.id.imgRefresh).performClick();
        page.findViewById(R.id.iv_add_address_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("光华路");
        dialog.findViewById(R.id.tv_btnRight).performClick();
        final ListView drawer = (ListView) page.findViewById(R.id.left_drawer);
        settle("the address in the drawer", new TestSupport.Condition() {
            public boolean holds() {
                return drawer.getAdapter().getCount() == 1;
            }
        });
        assertEquals("光华路(1)", ((TextView) drawer.getAdapter().getView(0, null, drawer)
                .findViewById(R.id.iv_address_name)).getText().toString());
        drawer.performItemClick(null, 0, 0);
        settle("the filtered list", new TestSupport.Condition() {
            public boolean holds() {
                return rows() == 1;
            }
        });
        assertEquals("陈二", only());
        page.findViewById(R.id.collect_all_address).performClick();
        settle("every order again", new TestSupport.Condition() {
            public boolean holds() {
                return rows() == 2;
            }
        });
    }

    @Test
    public void scannedWaybillIsSearched() throws Exception {
        Activity page = openPage();
        page.findViewById(R.id.imgRightScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        CaptureActivity capture = TestSupport.open(scan.intent);
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("VA10000000002-1-1", size.width, size.height));
        assertTrue(capture.isFinishing());
        shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("VA10000000002", ((EditText) page.findViewById(R.id.etSearch)).getText().toString());
        assertEquals("陈二", only());
    }

    @Test
    public void voiceSearchAfterRetries() throws Exception {
        Activity page = openPage();
        ((EditText) page.findViewById(R.id.etSearch)).setText("没有这个人");
        page.findViewById(R.id.tv_voiceSearch).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(page).getNextStartedActivityForResult();
        System.setProperty(VoiceRecognitionClient.WORDS, " "); // speech heard, not recognised
        VoiceRecogActivity recog = TestSupport.open(voice.intent);
        ShadowLooper.idleMainLooper();
        TextView tips = (TextView) recog.findViewById(R.id.tvTips);
        assertEquals("未听到任何声音，请重试", tips.getText().toString());
        recog.findViewById(R.id.btnRepeat).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("未听到任何声音，请重试", tips.getText().toString());
        System.setProperty(VoiceRecognitionClient.WORDS, "光华路五号。");
        recog.findViewById(R.id.btnRepeat).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(recog.isFinishing());
        shadowOf(page).receiveResult(voice.intent, shadowOf(recog).getResultCode(), shadowOf(recog).getResultIntent());
        assertEquals("光华路5号", ((EditText) page.findViewById(R.id.etSearch)).getText().toString());
        assertEquals("陈二", only());
    }

    // ---- helpers

    private Activity openPage() throws Exception {
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2); // the first cell: 联系客户
        Activity page = TestSupport.open(nextStarted(main));
        list = (ListView) page.findViewById(R.id.listview);
        settle("the list", new TestSupport.Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        return page;
    }

    private int rows() {
        return list.getAdapter().getCount();
    }

    private String only() {
        assertEquals(1, rows());
        return ((OrderContactBean) list.getAdapter().getItem(0)).getReceiveName();
    }

    private View row(int i) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.getChildAt(i);
    }

    private String status(String waybill) {
        for (int i = 0; i < rows(); i++) {
            if (waybill.equals(((OrderContactBean) list.getAdapter().getItem(i)).getDeliveryId())) {
                TextView status = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.btn_status);
                return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
            }
        }
        return "none";
    }

    /** A landscape NV21 preview frame (luminance only matters) holding the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < height; x++) {
                frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    static void push(LocalServer server, int category, String message) {
        com.google.gson.JsonObject inner = new com.google.gson.JsonObject();
        inner.addProperty("message", message);
        server.push("zhangsan", category, inner.toString());
    }

    static String order(String waybill, String receiver, String address, long age, String sign) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("waybillCode", waybill);
        o.addProperty("receiver", receiver);
        o.addProperty("recAddress", address);
        o.addProperty("recMobile", "1390000" + waybill.substring(9));
        o.addProperty("recTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + age)));
        o.addProperty("waybillSign", sign);
        return o.toString();
    }

    /** Waits as TestSupport.waitFor does, letting the main looper's clock run (the page posts its reads 300 ms late). */
    static void settle(String what, final TestSupport.Condition condition) throws Exception {
        TestSupport.waitFor(what, new TestSupport.Condition() {
            public boolean holds() throws Exception {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return condition.holds();
            }
        });
    }
}
