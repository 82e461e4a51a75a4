package com.jd.mrd.delivery.login;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static com.jd.mrd.delivery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.SelfSettingActivity;
import com.jd.mrd.delivery.page.WelcomeActivity;
import com.jd.mrd.delivery.util.AppUtils;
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

import java.util.concurrent.TimeUnit;

/** J1 the start from the launcher and J2 the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void startTakesAFixThenShowsNewbieHelpOnTheFirstRunElseLogin() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) JDSendApp.getInstance().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(JDSendApp.getInstance().getMenuOpUtils()); // JDSendApp.onCreate ran to its end
        Intent help = next(welcome);
        assertEquals("com.jd.mrd.delivery.page.NewbieHelpActivity", help.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals("39.9", SharePreUtil.getJdSharedPreferences().getString("locationLatitude", null));

        Activity pages = TestSupport.open(help);
        ((ViewPager) pages.findViewById(R.id.newbie_pager)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.newbie_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("开始使用".equals(((TextView) pager.getChildAt(i)).getText().toString())) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals("com.jd.mrd.delivery.page.LoginActivity", nextStarted(pages).getComponent().getClassName());
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("com.jd.mrd.delivery.page.LoginActivity", next(welcome).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheStartGoesStraightToLogin() throws Exception {
        shadowOf((ConnectivityManager) JDSendApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SharePreUtil.saveBooleanToSharePreference("NEWBIEHELP_FIRST_NEW", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("当前没有网络，登录后可以在联系客户中，查看已下载的订单", ShadowToast.getTextOfLatestToast());
        assertEquals("com.jd.mrd.delivery.page.LoginActivity", next(welcome).getComponent().getClassName());
        assertTrue(AppUtils.isNoNetMode);
        assertNull(SharePreUtil.getJdSharedPreferences().getString("locationLatitude", null)); // no fix asked
        assertNull(ShadowDialog.getLatestDialog()); // no update check
    }

    @Test
    public void anOptionalUpdateAsksAndARefusedForcedOneExits() throws Exception {
        setVersion(2, 1);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(next(welcome));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("京牛有新版本啦！\n新版本:订单照片上传更稳定", text(dialog, R.id.tv_content));
        assertEquals("以后再说", text(dialog, R.id.tv_btnLeft));
        dialog.findViewById(R.id.tv_btnRight).performClick(); // 立即更新: fetch the apk, then go on
        ShadowLooper.idleMainLooper();
        Intent v = shadowOf(welcome).peekNextStartedActivity(); System.out.println("VIEW " + v + " " + v.getData());
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/download/apk",
                shadowOf(welcome).getNextStartedActivity().getDataString());
        assertEquals("com.jd.mrd.delivery.page.NewbieHelpActivity", next(welcome).getComponent().getClassName());

        // From the settings: the latest version says so; a forced one refused closes the app.
        setVersion(1, 1);
        SelfSettingActivity settings = Robolectric.buildActivity(SelfSettingActivity.class).setup().get();
        settings.findViewById(R.id.rela_checkUpdate).performClick();
        waitFor("no update", new TestSupport.Condition() {
            public boolean holds() {
                return "您已经是最新版本了，暂无更新!".equals(LoginTest.toast());
            }
        });
        setVersion(3, 2);
        settings.findViewById(R.id.rela_checkUpdate).performClick();
        waitFor("the forced update", new TestSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出", text(dialog, R.id.tv_btnLeft));
        dialog.findViewById(R.id.tv_btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        assertFalse(MessageClient.blnSendNetData); // the message client is released
    }

    private void setVersion(int versionCode, int minVersionCode) {
        synchronized (server) {
            JsonObject v = server.state().getAsJsonObject("version");
            v.addProperty("versionCode", versionCode);
            v.addProperty("minVersionCode", minVersionCode);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lets the splash's fix and update check answer and its time pass: the screen it opens, or null for a dialog. */
    private static Intent next(final Activity splash) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the splash to move on", new TestSupport.Condition() {
            public boolean holds() {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return next[0];
    }
}
