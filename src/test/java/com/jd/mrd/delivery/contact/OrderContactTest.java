/*
 * Exercises the customer-contact page reached from the home grid, with its barcode scan, voice
 * search, saved-address drawer, order photos and their upload, against a local server. Orders
 * reach the app as push messages built by order and sent by push. The tests then poll with settle,
 * through waitCount and waitTask, until the list or database catches up. setUp signs in and maps
 * UploadService's action intent to the service's binder, so the app's bindService resolves under
 * Robolectric. openContacts sets page and list, which row, only and tag read, so it must run
 * before them.
 */
package com.jd.mrd.delivery.contact;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static com.jd.mrd.delivery.TestSupport.open;
import static com.jd.mrd.delivery.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd.mrd.common.image.PhotoEncry;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.OrderContactPictureActivity;
import com.jd.mrd.delivery.page.VoiceRecogActivity;
import com.jd.mrd.delivery.service.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** J18-J23: contact customers (home grid), barcode and voice search, saved addresses, order photos and their upload. */
@RunWith(RobolectricTestRunner.class)
public class OrderContactTest {
    /**
     * Started before each test; its state() JSON is edited directly and read back to count
     * uploaded photos.
     */
    private LocalServer server;
    /**
     * main is the signed-in main screen; page is the contact page last opened by openContacts.
     */
    private Activity main, page;
    /**
     * The contact page's list, set by openContacts.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = open(TestSupport.signIn("zhangsan", "123456"));
        // the system's part: binding UploadService by its action
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jd.mrd.delivery.service.UPLOADSERVICE").setPackage(main.getPackageName()),
                new ComponentName(main, UploadService.class), Robolectric.setupService(UploadService.class).onBind(null));
    }

    @After
    public void tearDown() {
        // The voice tests set this system property to script what recognition returns; clearing it
        // keeps their words out of the next test.
        System.clearProperty(VoiceRecognitionClient.WORDS);
        TestSupport.stopServer();
    }

    @Test
    public void contactCustomers() throws Exception {
        // an order of two days ago, still on the phone, that the server has finished since
        push(30, order("VA10000000003", "孙七", "北京市朝阳区东三环中路1号", -2 * 86400000L, "0"));
        final DBOrderContactOp db = new DBOrderContactOp(main);
        // Waits until the order is stored locally, so the next step can show that opening the page
        // removes it.
        settle("the pushed order", new TestSupport.Condition() {
            public boolean holds() {
                return db.searchByDeliveryId("VA10000000003").getDeliveryId() != null;
            }
        });
        openContacts(2);
        // Opening the page syncs with the server, which drops the finished order from the local
        // table.
        assertEquals(null, db.searchByDeliveryId("VA10000000003").getDeliveryId());
        EditText search = (EditText) page.findViewById(R.id.etSearch);
        // Search matches on name, on the romanized name and on part of the address, each leaving
        // one row.
        for (String[] s : new String[][] { { "刘", "刘一" }, { "chener", "陈二" }, { "光华", "陈二" } }) {
            search.setText(s[0]);
            assertEquals(s[1], only());
        }
        search.setText("没有这个人");
        assertEquals(0, list.getAdapter().getCount());
        // An empty result shows the no-result view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rela_noResult).getVisibility());
        // Clearing the search shows all rows again before the dial.
        search.setText("");
        row("VA10000000001").findViewById(R.id.btn_phone).performClick();
        assertEquals("tel:13900000001", shadowOf(page).getNextStartedActivity().getDataString());
        // Dialling is counted in the database and on the row's label.
        assertEquals(1, db.searchByDeliveryId("VA10000000001").getDialCount());
        assertEquals("已拨1次", text(row("VA10000000001"), R.id.tvCallCnt));

        // An order pushed while the page is open only lights the red dot; the list keeps its two
        // rows until the title is tapped.
        push(30, order("VA10000000009", "吴九", "北京市朝阳区建国路100号", 0, "0"));
        final View dot = page.findViewById(R.id.imgRedDot);
        settle("the red dot", new TestSupport.Condition() {
            public boolean holds() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        page.findViewById(R.id.relaTitleCenter).performClick();
        // Tapping the title reloads the list with the new order and hides the dot.
        waitCount(list, 3);
        assertEquals(View.GONE, dot.getVisibility());
        // The pushes under 31 and 32 must give one waybill the delivered tag and another the
        // refused tag. The third waybill must show none, so the joined string is exactly the two
        // tags.
        push(31, "{\"waybillCode\":\"VA10000000009\"}");
        push(32, "{\"waybillCode\":\"VA10000000001\"}");
        settle("reached and refused", new TestSupport.Condition() {
            public boolean holds() {
                return "妥投拒收".equals(tag("VA10000000009") + tag("VA10000000001") + tag("VA10000000002"));
            }
        });
    }

    @Test
    public void scanAndVoiceSearch() throws Exception {
        openContacts(2);
        EditText search = (EditText) page.findViewById(R.id.etSearch);
        page.findViewById(R.id.imgRightScan).performClick();
        // The scan opens the capture screen for a result, which is handed back by hand below.
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        Activity capture = open(scan.intent);
        // The capture screen's private camera field gives the preview size the frame must match.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Feeds a preview frame that holds the QR code, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame("VA10000000002-1-1", size.width, size.height));
        shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Only the part before the first '-' of the scanned text reaches the search field.
        assertEquals("VA10000000002", search.getText().toString());
        assertEquals("陈二", only());

        search.setText("没有这个人");
        page.findViewById(R.id.tv_voiceSearch).performClick();
        IntentForResult voice = shadowOf(page).getNextStartedActivityForResult();
        System.setProperty(VoiceRecognitionClient.WORDS, " "); // speech heard, not recognised
        Activity recog = open(voice.intent);
        for (int i = 0; i < 2; i++) { // the retry works more than once
            ShadowLooper.idleMainLooper();
            // Each blank result shows the retry tip again.
            assertEquals("未听到任何声音，请重试", text(recog, R.id.tvTips));
            System.setProperty(VoiceRecognitionClient.WORDS, i == 0 ? " " : "光华路五号。");
            recog.findViewById(R.id.btnRepeat).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(recog.isFinishing());
        shadowOf(page).receiveResult(voice.intent, shadowOf(recog).getResultCode(), shadowOf(recog).getResultIntent());
        // The spoken digit becomes "5" and the trailing full stop is dropped, which is enough to
        // match the address.
        assertEquals("光华路5号", search.getText().toString());
        assertEquals("陈二", only());
    }

    @Test
    public void voicePageStopsItsTimeoutAndTimer() throws Exception {
        openContacts(2);
        page.findViewById(R.id.tv_voiceSearch).performClick();
        Intent voice = shadowOf(page).getNextStartedActivityForResult().intent;
        System.setProperty(VoiceRecognitionClient.WORDS, " "); // speech heard, not recognised
        // Counts Timer threads before the voice page starts, so the page must leave exactly as
        // many behind after it is destroyed.
        final int timers = timers();
        // A controller, not open, lets the test drive pause, stop and destroy below.
        ActivityController<VoiceRecogActivity> recog = Robolectric.buildActivity(VoiceRecogActivity.class, voice).setup();
        ShadowLooper.idleMainLooper();
        // A real sleep, since the timeout runs on real time rather than the looper's clock.
        Thread.sleep(10500); // past the recognition's 10 s timeout
        ShadowLooper.idleMainLooper();
        assertEquals("未听到任何声音，请重试", text(recog.get(), R.id.tvTips));
        recog.get().findViewById(R.id.btnQuit).performClick();
        recog.pause().stop().destroy();
        // The page's timer thread ends on its own after destroy, so the count is polled.
        settle("the timer's thread to end", new TestSupport.Condition() {
            public boolean holds() {
                return timers() == timers;
            }
        });
    }

    @Test
    public void savedAddressesCountedFilteredAndDeleted() throws Exception {
        // Row 6 of the "mine" tab opens the saved-address page.
        Activity addresses = open(mineRow(6));
        ListView saved = (ListView) addresses.findViewById(R.id.left_drawer);
        // A blank entry leaves no dialog showing and raises the empty-address toast.
        assertTrue(!addAddress(addresses, " ").isShowing());
        assertEquals("添加地址不能为空", text(ShadowToast.getLatestToast().getView(), R.id.punch_toast_tv));
        addAddress(addresses, "建国路");
        waitCount(saved, 1);
        // The bracketed number counts the orders whose address contains the saved text: one now,
        // two after the next order.
        assertEquals("建国路(1)", text(saved.getAdapter().getView(0, null, saved), R.id.iv_address_name));
        // a new order on 建国路, synced when the contact page opens, is counted
        JsonObject o = JsonParser.parseString(order("VA10000000006", "钱六", "北京市朝阳区建国路66号", 0, "0")).getAsJsonObject();
        // erpName, recTime and finished make the server hand this order to the signed-in account
        // on the next sync.
        o.addProperty("erpName", "zhangsan");
        o.addProperty("recTime", System.currentTimeMillis());
        o.addProperty("finished", false);
        server.state().getAsJsonArray("orders").add(o);
        openContacts(3);
        page.findViewById(R.id.imgRefresh).performClick(); // the drawer of saved addresses
        saved = (ListView) page.findViewById(R.id.left_drawer);
        for (int i = 0; i < 10; i++) { // Robolectric draws no frames: run the drawer's slide as drawing would
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            page.findViewById(R.id.dl).computeScroll();
        }
        // Waits for the drawer's list, which loads separately from the page's list.
        waitCount(saved, 1);
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("建国路(2)", text(row, R.id.iv_address_name));
        // Picking a saved address filters the list to its two orders; collect_all_address restores
        // all three.
        saved.performItemClick(null, 0, 0);
        waitCount(list, 2);
        page.findViewById(R.id.collect_all_address).performClick();
        waitCount(list, 3);
        DBSearchAddressOp.getInstance().insertAddressTask("建国路", new DBOrderContactOp(main), "lisi"); // another account
        // Deleting removes only the signed-in account's rows; the other account's row must remain
        // in the table.
        row.findViewById(R.id.iv_del_address_search).performClick();
        assertEquals(0, saved.getAdapter().getCount());
        assertEquals(0, DBSearchAddressOp.getInstance().getAllAddressList().size());
        // A raw query, since getAllAddressList must no longer return the other account's row.
        Cursor lisi = JDSendApp.getInstance().getDbHelperUtil().openDatabase(main)
                .rawQuery("select * from searchAddress where loginname = ?", new String[] { "lisi" });
        assertEquals(1, lisi.getCount());
        lisi.close();
        // Closes the database opened by the raw query.
        JDSendApp.getInstance().getDbHelperUtil().closeDatabase();
    }

    @Test
    public void photoTakenStoredAndUploaded() throws Exception {
        needsPhoto("VA10000000008");
        openContacts(3);
        row("VA10000000008").findViewById(R.id.btn_photo).performClick(); // no photo taken yet: an empty preview
        // The preview screen opens with no drawable when no photo exists.
        assertEquals(null, ((ImageView) open(nextStarted(page)).findViewById(R.id.imageViewPicture)).getDrawable());
        row("VA10000000008").findViewById(R.id.btn_camera).performClick();
        Activity camera = open(nextStarted(page));
        camera.findViewById(R.id.cameraButton).performClick(); // Robolectric's camera takes the picture
        Intent shown = nextStarted(camera);
        // The camera screen passes the saved photo's path to the picture screen.
        assertTrue(new File(shown.getStringExtra("photoPath")).exists());
        Activity picture = open(shown);
        ShadowLooper.idleMainLooper();
        // The title shows the waybill's last four digits.
        assertEquals("运单尾号：0008", text(picture, R.id.tvTitleName));
        picture.findViewById(R.id.pictureConfirmButton).performClick();
        // Confirming moves the photo into the upload folder under the waybill's name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JDCoo/upload/.orderContact_VA10000000008").exists());
        // The task reaching status 2 comes with exactly one photo on the server.
        waitTask("VA10000000008", 2);
        assertEquals(1, photos());
    }

    @Test
    public void uploadPageStartsAndStopsTheUpload() throws Exception {
        needsPhoto("VA10000000007");
        needsPhoto("VA10000000008");
        Activity upload = open(mineRow(5));
        upload.findViewById(R.id.pictureUploadSettingImg).performClick(); // no upload right after a photo
        // The tip shows that automatic upload after a photo is off, so the two confirmed photos
        // stay on the phone.
        assertEquals("可以在wifi条件下手动上传", text(upload, R.id.tvTitlePictureUploadTipExposition));
        confirmPhoto("VA10000000007");
        confirmPhoto("VA10000000008");
        assertEquals(0, photos());
        upload = open(mineRow(5));
        ShadowLooper.idleMainLooper();
        ListView tasks = (ListView) upload.findViewById(R.id.uploadTaskListView);
        // The first task is listed by its waybill's last four digits.
        assertEquals("0007", text(tasks.getAdapter().getView(0, null, tasks), R.id.uploadTaskItemWaybillCode));
        View button = upload.findViewById(R.id.uploadSwitchButton);
        for (String label : new String[] { "停止上传", "上传", "停止上传" }) { // start, stop, start again
            button.performClick();
            assertEquals(label, text(upload, R.id.uploadSwitchButtonText));
        }
        // Polls for up to 500 × 20 ms, about 10 s, for the first photo to arrive.
        for (int i = 0; i < 500 && photos() == 0; i++) {
            Thread.sleep(20); // the service's callbacks reach the list only through the main looper
        }
        // Both tasks are still listed while the upload runs.
        assertEquals(2, tasks.getAdapter().getCount());
        waitTask("VA10000000007", 2);
        waitTask("VA10000000008", 2);
        // Finished tasks leave the list; then both photos are on the server and the button reads
        // start again.
        waitCount(tasks, 0);
        assertEquals(2, photos());
        assertEquals("上传", text(upload, R.id.uploadSwitchButtonText));
    }

    // ---- helpers

    private void openContacts(int rows) throws Exception {
        // The home tab must be shown first so the grid exists.
        main.findViewById(R.id.rela_home).performClick();
        ShadowLooper.idleMainLooper();
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2); // first cell: 联系客户
        page = open(nextStarted(main));
        list = (ListView) page.findViewById(R.id.listview);
        // Waits until the list holds the expected orders, which also means the page's sync has
        // finished.
        waitCount(list, rows);
    }

    private Intent mineRow(int row) throws Exception {
        // Switches to the "mine" tab and clicks the given row; the intent it starts is returned
        // unopened.
        main.findViewById(R.id.rela_mypage).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, row, row);
        return nextStarted(main);
    }

    private String only() {
        // Fails unless exactly one row remains, then returns that row's receiver name.
        assertEquals(1, list.getAdapter().getCount());
        return ((OrderContactBean) list.getAdapter().getItem(0)).getReceiveName();
    }

    private View row(String waybill) {
        // Finds the waybill's position in the adapter and builds a fresh view for it; an absent
        // waybill fails the test with the waybill named.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (waybill.equals(((OrderContactBean) list.getAdapter().getItem(i)).getDeliveryId())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(waybill + " not listed");
    }

    /** The row's status tag (妥投/拒收), "" when hidden. */
    private String tag(String waybill) {
        TextView tag = (TextView) row(waybill).findViewById(R.id.btn_status);
        return tag.getVisibility() == View.VISIBLE ? tag.getText().toString() : "";
    }

    private static String text(Object in, int id) {
        // Accepts either an Activity or a View, so both screens and built rows can be read.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static Dialog addAddress(Activity page, String text) {
        // Opens the add dialog, types the text and confirms it.
        page.findViewById(R.id.iv_add_address_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tv_btnRight).performClick();
        // Advances 200 ms so the confirm handlers and any toast run before the dialog is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return dialog;
    }

    /** A pushed order (30) with waybillSign 2 gets an upload task waiting for its photo (-1). */
    private void needsPhoto(String waybill) throws Exception {
        push(30, order(waybill, "郑八", "北京市朝阳区光华路8号", 0, "2"));
        // Waits until the task exists, so later steps find it at -1.
        waitTask(waybill, -1);
    }

    /** The picture page, opened as the camera page opens it, shows the photo decrypted; confirmed. */
    private void confirmPhoto(String waybill) throws Exception {
        // The cache path the camera screen writes to, named after the waybill.
        File temp = new File(Environment.getExternalStorageDirectory(), "JDCoo/cache/.orderContact_" + waybill);
        temp.getParentFile().mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Stores a 30×20 PNG encrypted with PhotoEncry, as the camera would.
        Files.write(temp.toPath(), PhotoEncry.encryPhoto(png.toByteArray()));
        // Opens the picture screen with the same extras the camera screen gives it.
        Activity picture = open(new Intent(main, OrderContactPictureActivity.class).putExtra("waybillCode", waybill)
                .putExtra("isFromCamera", true).putExtra("photoPath", temp.getPath()));
        ShadowLooper.idleMainLooper();
        ImageView shown = (ImageView) picture.findViewById(R.id.imageViewPicture);
        // A height of 20 proves the photo was decrypted and decoded back to the stored image.
        assertEquals(20, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
        picture.findViewById(R.id.pictureConfirmButton).performClick();
    }

    private static int timers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" plus a number, so this counts live timers.
            n += t.getName().startsWith("Timer-") ? 1 : 0;
        }
        return n;
    }

    private int photos() {
        // Photos the server has received, across the whole test.
        return server.state().getAsJsonArray("photos").size();
    }

    private void waitTask(final String waybill, final int status) throws Exception {
        settle(waybill + " at " + status, new TestSupport.Condition() {
            public boolean holds() {
                // Opens a new DBUploadTaskOp on each poll and compares the task's status.
                return new DBUploadTaskOp(main).searchUploadTaskByWaybillCode(waybill).getStatus() == status;
            }
        });
    }

    private static void waitCount(final ListView list, final int count) throws Exception {
        settle(count + " rows", new TestSupport.Condition() {
            public boolean holds() {
                // The adapter is null until the first load, so that case counts as not ready.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** A landscape NV21 preview frame holding the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a height × height square, so it fits the frame's shorter side.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // NV21 holds a width×height luma plane followed by half as many chroma bytes, for example
        // 640×480 giving 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // All bytes start at 255, so the luma plane is white outside the code.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < height; x++) {
                // Dark modules become luma 0; only the left square of each luma row is drawn.
                frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private void push(int category, String message) {
        // JsonPrimitive escapes the message's quotes, so it nests as a string value under
        // "message".
        server.push("zhangsan", category, "{\"message\":" + new JsonPrimitive(message) + "}");
    }

    /** A TouchReceiveMsg (category 30) received age ms from now. */
    private static String order(String waybill, String receiver, String address, long age, String sign) {
        // age is added to the current time, so −2 × 86400000 ms dates the order two days back.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + age));
        // recMobile is "139" plus the waybill from index 5; VA10000000001 gives 13900000001, the
        // number the dial check expects.
        return String.format("{\"waybillCode\":\"%s\",\"receiver\":\"%s\",\"recAddress\":\"%s\",\"recMobile\":\"139%s\","
                + "\"recTime\":\"%s\",\"waybillSign\":\"%s\"}", waybill, receiver, address, waybill.substring(5), time, sign);
    }

}
