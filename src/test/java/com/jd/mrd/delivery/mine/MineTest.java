/*
 * Drives the Mine tab's pages against a local server that is started before each test and stopped
 * after it. The tests cover how the rows open their pages, the coupon picker's balance checks and
 * grant, the settings page's switches, update check, about QR image and quit, and an admin freeing
 * a courier's bound device. Each test signs in, then opens activities from the intents the
 * previous screen started. The helpers click by view id and read view texts or the latest custom
 * toast. Replies reach the pages late, so checks on them go through waitTimed, which polls with
 * the clock running.
 */
package com.jd.mrd.delivery.mine;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** J31 the Mine tab and coupons, J32 settings, J33 about and unbinding a device (京牛管理). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Assigned in setUp; the coupon test reads and edits its JSON state directly while holding its
     * lock.
     */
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
    public void mineRowsOpenTheirPages() throws Exception {
        Activity main = open(signIn("zhangsan", "123456"));
        // The Mine list's rows in order for a courier account: tapping row i must start pages[i].
        Class<?>[] pages = { MyHomePage.class, couponActvity.class, InsideSoldWebPage.class, JDRecommendActivity.class,
                SelfSettingActivity.class, OrderContactPictureUploadActivity.class, MyDeliveryAddressActivity.class };
        assertEquals(pages.length, mineTab(main).getAdapter().getCount()); // no 京牛管理 for a courier
        for (int i = 0; i < pages.length; i++) {
            // row taps the list item and returns the intent it started, so a wrong or missing
            // start fails here.
            assertEquals(pages[i].getName(), row(main, i).getComponent().getClassName());
        }
    }

    @Test
    public void couponBindCheckBalanceLimitAndGrant() throws Exception {
        signIn("zhaoliu", "123456"); // no shopping account bound
        Activity coupon = Robolectric.buildActivity(couponActvity.class).setup().get();
        waitTimed("the toast", coupon, 0, "你还没绑定购物账号,快去ERP绑定!");
        // With no shopping account bound, the tens stepper ignores taps and its count stays 0.
        click(coupon, R.id.coupon_addition_ten_iv);
        assertEquals("0", text(coupon, R.id.coupon_ten_tv));

        signIn("zhangsan", "123456");
        coupon = Robolectric.buildActivity(couponActvity.class).setup().get();
        // The balance arrives from the server after a delay, so it is polled for rather than read
        // at once.
        waitTimed("the balance", coupon, R.id.coupon_dis_surplusmoney_tv, "300");
        // Submitting with no amount chosen only toasts; the confirm dialog's layout stays hidden.
        click(coupon, R.id.coupon_submit_bt);
        assertEquals("请选择东券面额!", toast());
        assertEquals(View.GONE, coupon.findViewById(R.id.coupon_dialog_lay).getVisibility());
        // Trace: 100+100+50+50 = 300 is accepted, and the fifth tap would make 400, so it is
        // refused and the counts stay at two hundreds and two fifties.
        click(coupon, R.id.coupon_addition_hundred_iv, R.id.coupon_addition_hundred_iv, R.id.coupon_addition_fifty_iv,
                R.id.coupon_addition_fifty_iv, R.id.coupon_addition_hundred_iv); // 400 > 300: refused
        assertEquals("选择金额超出剩余金额!", toast());
        // Minus fifty leaves 250 with one fifty; minus ten at a count of 0 leaves it at 0, giving
        // "250 2 1 0".
        click(coupon, R.id.coupon_subtraction_fifty_iv, R.id.coupon_subtraction_ten_iv);
        assertEquals("250 2 1 0", text(coupon, R.id.coupon_dis_money_tv) + " " + text(coupon, R.id.coupon_hundred_tv) + " "
                + text(coupon, R.id.coupon_fifty_tv) + " " + text(coupon, R.id.coupon_ten_tv));
        click(coupon, R.id.coupon_submit_bt);
        assertEquals("领取总金额 ￥ 250", text(coupon, R.id.coupon_dialog_money_tv));
        click(coupon, R.id.coupon_dialog_confirm_tv);
        // The grant takes 250 from 300 on the server, and the chosen amount resets to 0.
        waitTimed("the new balance", coupon, R.id.coupon_dis_surplusmoney_tv, "50");
        assertEquals("0", text(coupon, R.id.coupon_dis_money_tv));
        // The lock keeps the server from answering while its balance is checked and then zeroed,
        // as if the account had spent it elsewhere.
        synchronized (server) {
            assertEquals(50, server.state().getAsJsonArray("couriers").get(0).getAsJsonObject().get("couponBalance").getAsInt());
            server.state().getAsJsonArray("couriers").get(0).getAsJsonObject().addProperty("couponBalance", 0); // spent meanwhile
        }
        // A 50 request now exceeds the zeroed balance, so the server refuses it, and the page
        // toasts and closes its dialog.
        click(coupon, R.id.coupon_addition_fifty_iv, R.id.coupon_submit_bt, R.id.coupon_dialog_confirm_tv);
        waitTimed("the refusal", coupon, 0, "领取失败,请稍后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsSwitchGestureBindingUpdateAboutWithQrAndQuit() throws Exception {
        Activity main = open(signIn("zhangsan", "123456"));
        mineTab(main);
        Activity set = open(row(main, 4));
        // The binding tip is filled only after the server replies; the exposition then shows the
        // bound account.
        waitTimed("the binding tip", set, R.id.tvTitleJDBindingTip, set.getString(R.string.self_setting_jdbinding_tip));
        assertEquals("jd_zhangsan", text(set, R.id.tvTitleJDBindingTipExposition));
        // The switch's stored value starts at true by default; one tap stores false and changes
        // the exposition text.
        click(set, R.id.o2oSettingImg);
        assertFalse(SharePreUtil.getBooleanToSharePreference("O2O_SETTING_SWITCH", true));
        assertEquals("只在打开O2O接单页面时提醒", text(set, R.id.tvTitleO2OTipExposition));

        SharePreUtil.getGesturePasswordSharedPreferences().edit().putBoolean("isFirstSet", false).commit(); // a gesture is set
        click(set, R.id.setting_gesture_password);
        // Opens the gesture page the settings page started and reads its tip.
        assertEquals("请创建手势密码", text(open(nextStarted(set)), R.id.gesture_password_tips));
        click(set, R.id.rela_checkUpdate);
        waitTimed("the toast", set, 0, "您已经是最新版本了，暂无更新!");
        click(set, R.id.rela_about);
        Activity about = open(nextStarted(set));
        assertEquals("京牛1.0", text(about, R.id.jnAppNameTV));
        final View qr = about.findViewById(R.id.jnAppQRCodeImg);
        // The QR bitmap loads in the background, and its arrival is seen as the view's background
        // being set.
        waitFor("the QR image", new Condition() {
            public boolean holds() {
                return qr.getBackground() != null;
            }
        });
        // The view's tag holds the request URL; the bitmap's width of 128 matches the URL's width
        // parameter.
        assertTrue(qr.getTag().toString().endsWith("/download/drawCode?packageName=com.jd.mrd.delivery&os=android&width=128&height=128&erpName=zhangsan"));
        assertEquals(128, ((BitmapDrawable) qr.getBackground()).getBitmap().getWidth());

        click(set, R.id.quitTVButton);
        // Quitting needs the confirm dialog's button; idling the main looper then runs the work it
        // posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.quitSureTVTitle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertTrue(set.isFinishing() && main.isFinishing());
        // Quitting also clears the gesture preferences, so the marker set earlier is gone.
        assertFalse(SharePreUtil.getGesturePasswordSharedPreferences().contains("isFirstSet"));
    }

    @Test
    public void unbindFreesACouriersDeviceSoHeCanSignIn() throws Exception {
        signIn("lisi", "123456"); // the site's admin
        Activity main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        // An admin account gets an eighth row, the device management page, at index 7.
        assertEquals(8, mineTab(main).getAdapter().getCount());
        final ListView staff = (ListView) open(row(main, 7)).findViewById(R.id.listview);
        assertEquals("MI 4", staffRow(staff, "wangwu").getText()); // wangwu is bound to another device
        // The page sets a new adapter when the list is reloaded after unbinding, so the old one is
        // kept to detect that. The unbind button sits two parents above the device text.
        final ListAdapter before = staff.getAdapter();
        ((View) staffRow(staff, "wangwu").getParent().getParent()).findViewById(R.id.binding_phone_unbundling_tv).performClick();
        settle("the list reloaded", new Condition() {
            public boolean holds() {
                return staff.getAdapter() != before;
            }
        });
        assertEquals("未绑定设备", staffRow(staff, "wangwu").getText());
        // Once unbound, the courier's sign-in reaches the main page instead of being refused for
        // another device.
        assertEquals(MainFragActivity.class.getName(), signIn("wangwu", "123456").getComponent().getClassName());
    }

    private static ListView mineTab(Activity main) {
        // Idling the looper runs the tab switch, and clearing the started activities leaves row()
        // to see only the intent a row starts.
        main.findViewById(R.id.rela_mypage).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities();
        return (ListView) main.findViewById(R.id.listview);
    }

    /** Taps the Mine tab's row; the page it starts. */
    private static Intent row(Activity main, int i) {
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, i, i);
        // Robolectric returns null here when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The device text of the staff member's row, once the list has come (bound 100 ms after the reply). */
    private static TextView staffRow(final ListView staff, final String name) throws Exception {
        // A one-element array, so the anonymous Condition can hand the found row back.
        final View[] row = new View[1];
        settle("the row of " + name, new Condition() {
            public boolean holds() {
                // The adapter may still be null before the reply arrives; the loop rechecks it on
                // every poll, and the last row with that name wins.
                for (int i = 0; staff.getAdapter() != null && i < staff.getAdapter().getCount(); i++) {
                    if (((CancelBindingPhoneNumber) staff.getAdapter().getItem(i)).getName().equals(name)) {
                        // Builds a fresh, unattached row view from the adapter to read its device
                        // text.
                        row[0] = staff.getAdapter().getView(i, null, staff);
                    }
                }
                return row[0] != null;
            }
        });
        return (TextView) row[0].findViewById(R.id.binding_phone_deviceName_tv);
    }

    /** Waits with the clock running (the pages show replies 100-1000 ms later) for the view's text, or id 0: the toast's. */
    private static void waitTimed(String what, final Activity a, final int id, final String text) throws Exception {
        settle(what, new Condition() {
            public boolean holds() {
                // An id of 0 selects the latest toast's text, which may be null when no toast has
                // been shown.
                return text.equals(id == 0 ? toast() : text(a, id));
            }
        });
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            // Clicks run in the given order, which the coupon steppers' running totals depend on.
            a.findViewById(id).performClick();
        }
    }

    private static String text(Activity a, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text; the pages' toasts are punch_toast views. */
    private static String toast() {
        // Null when no toast was shown or the toast has no custom view.
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v == null ? null : ((TextView) v.findViewById(R.id.punch_toast_tv)).getText().toString();
    }
}
