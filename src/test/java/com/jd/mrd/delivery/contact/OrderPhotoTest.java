package com.jd.mrd.delivery.contact;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static com.jd.mrd.delivery.contact.OrderContactTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.common.image.PhotoEncry;
import com.jd.mrd.common.msg.NIOClientNative;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.entity.UploadTaskBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.OrderContactActivity;
import com.jd.mrd.delivery.page.OrderContactPictureActivity;
import com.jd.mrd.delivery.service.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** J21-J23: saved delivery addresses and the order photos with their upload, from the Mine tab and the contact list. */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoTest {
    private LocalServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ReflectionHelpers.setStaticField(NIOClientNative.class, "nIOClientNative", null);
        main = TestSupport.open(TestSupport.signIn("zhangsan", "123456"));
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jd.mrd.delivery.service.UPLOADSERVICE").setPackage(main.getPackageName()),
                new ComponentName(main, UploadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void savedAddressesWithOrderCounts() throws Exception {
        Activity page = TestSupport.open(mineRow(6));
        final ListView list = (ListView) page.findViewById(R.id.left_drawer);
        Dialog dialog = addAddress(page, " ");
        assertEquals("添加地址不能为空", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.punch_toast_tv)).getText().toString());
        assertTrue(!dialog.isShowing() && list.getAdapter().getCount() == 0);
        addAddress(page, "建国路");
        settle("the saved address", new TestSupport.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("建国路(1)", address(list));

        // a new order on 建国路 reaches the phone with the next sync
        JsonObject order = new JsonObject();
        for (String[] kv : new String[][] { { "erpName", "zhangsan" }, { "waybillCode", "VA10000000006" },
                { "receiver", "钱六" }, { "recAddress", "北京市朝阳区建国路66号" }, { "recMobile", "13900000006" },
                { "lat", "39.9" }, { "lng", "116.4" }, { "waybillSign", "0" } }) {
            order.addProperty(kv[0], kv[1]);
        }
        order.addProperty("recTime", System.currentTimeMillis());
        order.addProperty("finished", false);
        server.state().getAsJsonArray("orders").add(order);
        TestSupport.open(new Intent(main, OrderContactActivity.class));
        settle("the count raised by the sync", new TestSupport.Condition() {
            public boolean holds() {
                return DBSearchAddressOp.getInstance().getAllAddressList().get(0).getOrdCount() == 2;
            }
        });
        Activity again = TestSupport.open(mineRow(6));
        final ListView list2 = (ListView) again.findViewById(R.id.left_drawer);
        settle("the list", new TestSupport.Condition() {
            public boolean holds() {
                return list2.getAdapter().getCount() == 1;
            }
        });
        assertEquals("建国路(2)", address(list2));
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.iv_del_address_search).performClick();
        assertEquals(0, list2.getAdapter().getCount());
        assertEquals(0, DBSearchAddressOp.getInstance().getAllAddressList().size());
    }

    @Test
    public void photoTakenStoredAndUploaded() throws Exception {
        needsPhoto("VA10000000008");
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        Activity contacts = TestSupport.open(nextStarted(main));
        row(contacts, "VA10000000008").findViewById(R.id.btn_camera).performClick();
        Activity camera = TestSupport.open(nextStarted(contacts));
        camera.findViewById(R.id.cameraButton).performClick(); // Robolectric's camera takes the picture
        Intent shown = nextStarted(camera);
        assertTrue(camera.isFinishing() && new File(shown.getStringExtra("photoPath")).exists());
        Activity picture = TestSupport.open(shown);
        ShadowLooper.idleMainLooper();
        assertEquals("运单尾号：0008", ((TextView) picture.findViewById(R.id.tvTitleName)).getText().toString());
        picture.findViewById(R.id.pictureConfirmButton).performClick();
        assertTrue(stored("VA10000000008").exists());
        settle("the photo uploaded", new TestSupport.Condition() {
            public boolean holds() {
                return photosOnServer() == 1 && status("VA10000000008") == 2;
            }
        });
    }

    @Test
    public void storedPhotoIsShownDecrypted() throws Exception {
        OutputStream out = new FileOutputStream(stored("VA10000000002"));
        out.write(PhotoEncry.encryPhoto(png(30, 20)));
        out.close();
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        Activity contacts = TestSupport.open(nextStarted(main));
        row(contacts, "VA10000000002").findViewById(R.id.btn_photo).performClick();
        Activity picture = TestSupport.open(nextStarted(contacts));
        Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.imageViewPicture)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    @Test
    public void uploadPageStartsAndStopsTheUpload() throws Exception {
        needsPhoto("VA10000000007");
        needsPhoto("VA10000000008");
        Activity upload = TestSupport.open(mineRow(5));
        assertEquals(0, ((ListView) upload.findViewById(R.id.uploadTaskListView)).getAdapter().getCount());
        upload.findViewById(R.id.pictureUploadSettingImg).performClick(); // no upload right after a photo
        assertEquals("可以在wifi条件下手动上传",
                ((TextView) upload.findViewById(R.id.tvTitlePictureUploadTipExposition)).getText().toString());
        confirmPhoto("VA10000000007");
        confirmPhoto("VA10000000008");
        assertEquals(0, photosOnServer());

        upload = TestSupport.open(mineRow(5));
        ShadowLooper.idleMainLooper();
        final ListView tasks = (ListView) upload.findViewById(R.id.uploadTaskListView);
        assertEquals(2, tasks.getAdapter().getCount());
        assertEquals("0007", ((TextView) tasks.getAdapter().getView(0, null, tasks)
                .findViewById(R.id.uploadTaskItemWaybillCode)).getText().toString());
        final TextView label = (TextView) upload.findViewById(R.id.uploadSwitchButtonText);
        View button = upload.findViewById(R.id.uploadSwitchButton);
        assertEquals("上传", label.getText().toString());
        button.performClick();
        assertEquals("停止上传", label.getText().toString());
        button.performClick();
        assertEquals("上传", label.getText().toString());
        button.performClick();
        for (int i = 0; i < 500 && photosOnServer() == 0; i++) {
            Thread.sleep(20); // the service's callbacks reach the list only through the page's main looper
        }
        assertEquals(2, tasks.getAdapter().getCount());
        settle("every photo uploaded", new TestSupport.Condition() {
            public boolean holds() {
                return photosOnServer() == 2 && tasks.getAdapter().getCount() == 0 && "上传".equals(label.getText().toString());
            }
        });
        assertEquals(2, status("VA10000000007"));
    }

    // ---- helpers

    /** An order pushed (30) with waybillSign 2 gets an upload task waiting for its photo (-1). */
    private void needsPhoto(final String waybill) throws Exception {
        OrderContactTest.push(server, 30, OrderContactTest.order(waybill, "郑八", "北京市朝阳区光华路8号", 0, "2"));
        settle("the upload task", new TestSupport.Condition() {
            public boolean holds() {
                return status(waybill) == -1;
            }
        });
    }

    /** Confirms a photo on the picture page, opened with the intent the camera page sends. */
    private void confirmPhoto(String waybill) throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory(), "JDCoo/cache/.orderContact_" + waybill);
        temp.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(temp);
        out.write(PhotoEncry.encryPhoto(png(4, 4)));
        out.close();
        Activity picture = TestSupport.open(new Intent(main, OrderContactPictureActivity.class).putExtra("waybillCode", waybill)
                .putExtra("isFromCamera", true).putExtra("photoPath", temp.getPath()));
        ShadowLooper.idleMainLooper();
        picture.findViewById(R.id.pictureConfirmButton).performClick();
    }

    private int status(String waybill) {
        UploadTaskBean task = new DBUploadTaskOp(main).searchUploadTaskByWaybillCode(waybill);
        return task.getWaybillCode() == null ? 99 : task.getStatus();
    }

    private int photosOnServer() {
        return server.state().getAsJsonArray("photos").size();
    }

    private static File stored(String waybill) {
        File file = new File(Environment.getExternalStorageDirectory(), "JDCoo/upload/.orderContact_" + waybill);
        file.getParentFile().mkdirs();
        return file;
    }

    private static View row(Activity contacts, final String waybill) throws Exception {
        final ListView list = (ListView) contacts.findViewById(R.id.listview);
        final int[] at = { -1 };
        settle("the order " + waybill, new TestSupport.Condition() {
            public boolean holds() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (waybill.equals(((OrderContactBean) list.getAdapter().getItem(i)).getDeliveryId())) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        return list.getAdapter().getView(at[0], null, list);
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private Intent mineRow(int row) throws Exception {
        main.findViewById(R.id.rela_mypage).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, row, row);
        return nextStarted(main);
    }

    private static Dialog addAddress(Activity page, String text) {
        page.findViewById(R.id.iv_add_address_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tv_btnRight).performClick();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return dialog;
    }

    private static String address(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_address_name)).getText().toString();
    }
}
