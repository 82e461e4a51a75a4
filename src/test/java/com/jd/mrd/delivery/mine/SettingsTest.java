package com.jd.mrd.delivery.mine;

import static com.jd.mrd.delivery.TestSupport.*;
import static com.jd.mrd.delivery.mine.MineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.util.CancelBindingPhoneNumber;
import com.jd.mrd.delivery.util.SharePreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J32 settings, J33 about and unbinding a courier's device (京牛管理). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void settingsSwitchGestureBindingUpdateAboutAndQuit() throws Exception {
        ListView rows = mineTab(open(signIn("zhangsan", "123456")));
        Activity main = (Activity) rows.getContext();
        shadowOf(main).clearNextStartedActivities();
        rows.performItemClick(null, 4, 4);
        final SelfSettingActivity set = open(shadowOf(main).getNextStartedActivity());
        waitFor("the binding tip", new Condition() {
            public boolean holds() {
                return text(set, R.id.tvTitleJDBindingTip).equals(set.getString(R.string.self_setting_jdbinding_tip));
            }
        });
        assertEquals("jd_zhangsan", text(set, R.id.tvTitleJDBindingTipExposition));

        set.findViewById(R.id.o2oSettingImg).performClick();
        assertFalse(SharePreUtil.getBooleanToSharePreference("O2O_SETTING_SWITCH", true));
        assertEquals("只在打开O2O接单页面时提醒", text(set, R.id.tvTitleO2OTipExposition));

        SharePreUtil.getGesturePasswordSharedPreferences().edit().putBoolean("isFirstSet", false).commit(); // a gesture is set
        set.findViewById(R.id.setting_gesture_password).performClick();
        assertEquals("请创建手势密码", text(open(nextStarted(set)), R.id.gesture_password_tips));

        set.findViewById(R.id.rela_checkUpdate).performClick();
        waitFor("the up-to-date toast", new Condition() {
            public boolean holds() {
                return "您已经是最新版本了，暂无更新!".equals(toast());
            }
        });
        set.findViewById(R.id.rela_about).performClick();
        assertEquals(AboutJNActivity.class.getName(), nextStarted(set).getComponent().getClassName());

        set.findViewById(R.id.quitTVButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.quitSureTVTitle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertTrue(set.isFinishing() && main.isFinishing());
        assertFalse(SharePreUtil.getGesturePasswordSharedPreferences().contains("isFirstSet"));
    }

    @Test
    public void aboutShowsTheVersionAndTheDownloadQr() throws Exception {
        signIn("zhangsan", "123456");
        final AboutJNActivity about = Robolectric.buildActivity(AboutJNActivity.class).setup().get();
        assertEquals("京牛1.0", text(about, R.id.jnAppNameTV));
        waitFor("the QR image", new Condition() {
            public boolean holds() {
                return about.findViewById(R.id.jnAppQRCodeImg).getBackground() != null;
            }
        });
        Bitmap qr = ((BitmapDrawable) about.findViewById(R.id.jnAppQRCodeImg).getBackground()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertTrue(link, link.endsWith("/download/apk?packageName=com.jd.mrd.delivery&os=android&erpName=zhangsan"));
    }

    @Test
    public void unbindFreesACouriersDeviceSoHeCanSignIn() throws Exception {
        signIn("lisi", "123456"); // the site's admin
        ListView rows = mineTab(Robolectric.buildActivity(MainFragActivity.class).setup().get());
        assertEquals(8, rows.getAdapter().getCount());
        Activity main = (Activity) rows.getContext();
        shadowOf(main).clearNextStartedActivities();
        rows.performItemClick(null, 7, 7);
        CancelBindingPhoneNumberActivity page = open(shadowOf(main).getNextStartedActivity());
        final ListView staff = (ListView) page.findViewById(R.id.listview);
        assertEquals("MI 4", row(staff, "wangwu", R.id.binding_phone_deviceName_tv).getText());
        ListAdapter before = staff.getAdapter();
        ((View) row(staff, "wangwu", R.id.binding_phone_unbundling_tv)).performClick();
        waitFor("the list reloaded", new Condition() {
            public boolean holds() {
                return staff.getAdapter() != before;
            }
        });
        assertEquals("未绑定设备", row(staff, "wangwu", R.id.binding_phone_deviceName_tv).getText());
        synchronized (server) {
            assertFalse(server.state().getAsJsonArray("couriers").get(2).getAsJsonObject().has("deviceId"));
        }
        assertEquals(MainFragActivity.class.getName(), signIn("wangwu", "123456").getComponent().getClassName());
        assertEquals("wangwu", JDSendApp.getInstance().getUserInfo().getName());
    }

    /** A view of the staff member's row, once the list has come. */
    private static TextView row(final ListView staff, final String name, int id) throws Exception {
        final View[] row = new View[1];
        waitFor("the row of " + name, new Condition() {
            public boolean holds() {
                ListAdapter a = staff.getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    if (((CancelBindingPhoneNumber) a.getItem(i)).getName().equals(name)) {
                        row[0] = a.getView(i, null, staff);
                    }
                }
                return row[0] != null;
            }
        });
        return (TextView) row[0].findViewById(id);
    }
}
