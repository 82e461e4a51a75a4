package com.jd.mrd.delivery.login;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static com.jd.mrd.delivery.TestSupport.signIn;
import static com.jd.mrd.delivery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.LoginActivity;
import com.jd.mrd.delivery.util.SharePreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J3 online and J4 offline sign-in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void signInBindsTheDeviceSyncsTodaysOrdersAndOpensMainOrWisdom() throws Exception {
        assertEquals("com.jd.mrd.delivery.page.MainFragActivity", signIn("zhangsan", "123456").getComponent().getClassName());
        int open = 0;
        synchronized (server) {
            assertEquals(StatisticsReportUtil.readDeviceUUID(), courier("zhangsan").get("deviceId").getAsString());
            for (JsonElement e : server.state().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                open += o.get("erpName").getAsString().equals("zhangsan") && !o.get("finished").getAsBoolean() ? 1 : 0;
            }
        }
        assertEquals(open, new DBOrderContactOp(JDSendApp.getInstance()).readOrderCount());
        assertEquals("zhangsan", JDSendApp.getInstance().getUserInfo().getName());
        assertFalse(JDSendApp.getInstance().getUserInfo().isAdmin());

        Intent wisdom = signIn("lisi", "123456"); // an admin with smart-net rights (KPI, area)
        assertEquals("com.jd.mrd.delivery.page.WisdomActivity", wisdom.getComponent().getClassName());
        assertEquals("1,4", wisdom.getStringExtra("show_item_key"));
    }

    @Test
    public void emptyFieldsWrongPasswordAndAnotherDeviceStayOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("账号不能为空!", tryLogin(login, "", "123456"));
        assertEquals("密码不能为空!", tryLogin(login, "zhangsan", ""));
        tryLogin(login, "zhangsan", "wrong");
        final EditText password = (EditText) login.findViewById(R.id.login_password_et);
        waitFor("the 501 refusal", new TestSupport.Condition() {
            public boolean holds() {
                return password.getError() != null;
            }
        });
        assertEquals("用户名或密码错误", password.getError().toString());
        ShadowToast.reset();
        tryLogin(login, "wangwu", "123456"); // bound to another phone in the seed
        waitFor("the 700 refusal", new TestSupport.Condition() {
            public boolean holds() {
                return toast() != null;
            }
        });
        assertEquals("您的账号已绑定别的设备,如要解绑请联系站长或站长助理!", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineLoginUsesTheAccountCachedUnder12Hours() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) JDSendApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("缓存信息不全，无网登录失败", tryLogin(login, "zhangsan", "123456"));
        shadowOf(cm).setActiveNetworkInfo(net);
        signIn("zhangsan", "123456"); // caches the account
        shadowOf(cm).setActiveNetworkInfo(null);

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tryLogin(login, "zhangsan", "654321");
        assertEquals("用户名和密码不匹配", ((EditText) login.findViewById(R.id.login_password_et)).getError().toString());
        assertEquals("当前没有网络，登录后可以在联系客户中，查看已下载的订单", tryLogin(login, "zhangsan", "123456"));
        assertEquals("com.jd.mrd.delivery.page.MainFragActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("zhangsan", JDSendApp.getInstance().getUserInfo().getName());

        SharePreUtil.getLoginRemeberSharedPreferences().edit().putLong("loginTime", System.currentTimeMillis() - 13 * 3600000L).commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("缓存信息已失效，无网登录失败", tryLogin(login, "zhangsan", "123456"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static JsonObject courierOf(LocalServer server, String name) {
        for (JsonElement e : server.state().getAsJsonArray("couriers")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject courier(String name) {
        return courierOf(server, name);
    }

    /** Types the fields, taps login and returns the toast it shows at once (or null). */
    static String tryLogin(LoginActivity login, String name, String password) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        ShadowLooper.idleMainLooper();
        return toast();
    }

    /** The text of the last toast, plain or with the app's toast layout. */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        TextView tv = v == null ? null : (TextView) v.findViewById(R.id.punch_toast_tv);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
