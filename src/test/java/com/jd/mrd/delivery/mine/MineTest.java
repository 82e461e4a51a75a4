package com.jd.mrd.delivery.mine;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import java.util.concurrent.TimeUnit;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J31: the Mine tab's rows and the coupon page (bind check, balance, grant). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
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
        ListView rows = mineTab(open(signIn("zhangsan", "123456")));
        Class<?>[] pages = { MyHomePage.class, couponActvity.class, InsideSoldWebPage.class, JDRecommendActivity.class,
                SelfSettingActivity.class, OrderContactPictureUploadActivity.class, MyDeliveryAddressActivity.class };
        assertEquals(pages.length, rows.getAdapter().getCount()); // no 京牛管理 for a courier
        Activity main = (Activity) rows.getContext();
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < pages.length; i++) {
            rows.performItemClick(null, i, i);
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void couponBalanceLimitsTheChoiceAndAGrantLowersIt() throws Exception {
        signIn("zhangsan", "123456");
        final couponActvity coupon = Robolectric.buildActivity(couponActvity.class).setup().get();
        waitTimed("the balance", new Condition() {
            public boolean holds() {
                return text(coupon, R.id.coupon_dis_surplusmoney_tv).equals("300");
            }
        });
        coupon.findViewById(R.id.coupon_submit_bt).performClick();
        assertEquals("请选择东券面额!", toast());
        assertEquals(View.GONE, coupon.findViewById(R.id.coupon_dialog_lay).getVisibility());

        coupon.findViewById(R.id.coupon_addition_hundred_iv).performClick();
        coupon.findViewById(R.id.coupon_addition_hundred_iv).performClick();
        coupon.findViewById(R.id.coupon_addition_fifty_iv).performClick();
        coupon.findViewById(R.id.coupon_addition_fifty_iv).performClick();
        coupon.findViewById(R.id.coupon_addition_hundred_iv).performClick(); // 400 > 300
        assertEquals("选择金额超出剩余金额!", toast());
        coupon.findViewById(R.id.coupon_subtraction_fifty_iv).performClick();
        coupon.findViewById(R.id.coupon_subtraction_ten_iv).performClick(); // none chosen: no change
        assertEquals("250 2 1 0", text(coupon, R.id.coupon_dis_money_tv) + " " + text(coupon, R.id.coupon_hundred_tv) + " "
                + text(coupon, R.id.coupon_fifty_tv) + " " + text(coupon, R.id.coupon_ten_tv));

        coupon.findViewById(R.id.coupon_submit_bt).performClick();
        assertEquals("领取总金额 ￥ 250", text(coupon, R.id.coupon_dialog_money_tv));
        coupon.findViewById(R.id.coupon_dialog_confirm_tv).performClick();
        waitTimed("the new balance", new Condition() {
            public boolean holds() {
                return text(coupon, R.id.coupon_dis_surplusmoney_tv).equals("50");
            }
        });
        assertEquals("0", text(coupon, R.id.coupon_dis_money_tv));
        synchronized (server) {
            JsonObject me = server.state().getAsJsonArray("couriers").get(0).getAsJsonObject();
            assertEquals(50, me.get("couponBalance").getAsInt());
            assertEquals(250, server.state().getAsJsonArray("couponGrants").get(0).getAsJsonObject().get("total").getAsInt());
        }
    }

    @Test
    public void anUnboundAccountIsToldAndGetsNoBalance() throws Exception {
        signIn("zhaoliu", "123456");
        final couponActvity coupon = Robolectric.buildActivity(couponActvity.class).setup().get();
        waitTimed("the not-bound toast", new Condition() {
            public boolean holds() {
                return "你还没绑定购物账号,快去ERP绑定!".equals(toast());
            }
        });
        coupon.findViewById(R.id.coupon_addition_ten_iv).performClick();
        assertEquals("0", text(coupon, R.id.coupon_ten_tv));
    }

    /** The Mine tab's rows, after a tap on its tab button. */
    static ListView mineTab(Activity main) {
        main.findViewById(R.id.rela_mypage).performClick();
        ShadowLooper.idleMainLooper();
        return (ListView) main.findViewById(R.id.listview);
    }

    /** waitFor, with the clock running: the pages show replies 100-1000 ms later (postDelayed). */
    static void waitTimed(String what, final Condition c) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return c.holds();
            }
        });
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, also of the icon toasts (punch_toast) that couponActvity shows. */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        TextView icon = v == null ? null : (TextView) v.findViewById(R.id.punch_toast_tv);
        return icon != null ? icon.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
