/*
 * Covers the account flows under Robolectric: splash start-up with its location fix and update
 * check, online and offline sign-in, gesture lock creation, unlock and wipe, and the handling of a
 * failed session and a kick-out, each against a fresh local server. Tests steer the server by
 * editing its JSON state under its lock (setOrgId, setVersion). They steer the device through
 * Robolectric shadows for location, connectivity, the package manager and toasts. Screens are
 * built fully set up by start and followed by reading the next started intent. Because much of the
 * app's work comes back later, helpers such as splashNext, waitToast and waitDialog poll through
 * TestSupport.waitFor.
 */
package com.jd.mrd.delivery.login;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static com.jd.mrd.delivery.TestSupport.open;
import static com.jd.mrd.delivery.TestSupport.signIn;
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
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.ComplaintDetailsList;
import com.jd.mrd.delivery.page.LoginActivity;
import com.jd.mrd.delivery.page.PasswordMainActivity;
import com.jd.mrd.delivery.page.SelfSettingActivity;
import com.jd.mrd.delivery.page.WelcomeActivity;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.ExitDialog;
import com.jd.mrd.delivery.view.LockPatternUtils;
import com.jd.mrd.delivery.view.LockPatternView.Cell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** J1 start, J2 update check, J3 online and J4 offline login, J5 gesture lock, J6 failed session and kick-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Row and column pairs for draw, seven cells in the 3x3 lock: (0,0),(0,1),(0,2) across the
     * top, (1,1) in the middle, then (2,0),(2,1),(2,2) across the bottom, a Z.
     */
    private static final int[] Z = { 0, 0, 0, 1, 0, 2, 1, 1, 2, 0, 2, 1, 2, 2 };
    private LocalServer server;
    /**
     * The connected NetworkInfo captured on the first call to network, kept so that network(true)
     * can restore it after network(false) has cleared it.
     */
    private NetworkInfo net;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * With the xhdpi qualifier the display metrics are fixed for the deviceScreen check. The first
     * run goes to the newbie help, and a second splash goes straight to login.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void startFixesThenNewbieHelpOnFirstRunElseLogin() throws Exception {
        // A last known GPS location at latitude 39.9 is set before the splash starts, so the fix
        // it reads can be stored in the preferences checked below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(fix.getProvider(), fix);
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertNotNull(app().getMenuOpUtils()); // JDSendApp.onCreate ran to its end
        DisplayMetrics screen = app().getResources().getDisplayMetrics();
        // deviceScreen is stored as width x height in pixels, so it is compared with the live
        // display metrics.
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, app().getDeviceInfoMap().get("deviceScreen"));
        assertEquals(app().getLocalIpAddress(), app().getDeviceInfoMap().get("deviceIp")); // no Wi-Fi address
        // On this first run the splash moves on to the help pager, and the splash itself must be
        // finishing.
        Activity help = open(splashNext(welcome));
        assertTrue(welcome.isFinishing());
        assertEquals("39.9", SharePreUtil.getJdSharedPreferences().getString("locationLatitude", null));
        ViewPager pager = (ViewPager) help.findViewById(R.id.newbie_pager);
        // Jumps to the fourth page without animation. The loop then clicks every TextView child
        // whose text is not empty, which is the start button.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i)).length() > 0) {
                pager.getChildAt(i).performClick(); // 开始使用
            }
        }
        assertEquals(".page.LoginActivity", name(nextStarted(help)));
        // A second splash after the first run has ended skips the help and opens login.
        assertEquals(".page.LoginActivity", name(splashNext(start(WelcomeActivity.class))));
    }

    @Test
    public void startWithoutNetworkGoesOn() throws Exception {
        // The active network is cleared before the splash starts, so the splash shows the
        // no-network toast and skips both the fix and the update check.
        network(false);
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals("当前没有网络，登录后可以在联系客户中，查看已下载的订单", toast());
        assertEquals(".page.NewbieHelpActivity", name(splashNext(welcome)));
        assertNull(SharePreUtil.getJdSharedPreferences().getString("locationLatitude", null)); // no fix asked
        assertNull(ShadowDialog.getLatestDialog()); // no update check
    }

    @Test
    public void updateOptionalAsksForcedRefusedExits() throws Exception {
        // The server offers version 2 with a minimum of 1. Since version 1 later counts as up to
        // date, this update is newer but not required, so the dialog offers a later button.
        setVersion(2, 1);
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // splashNext returns null when a dialog shows before any screen has started.
        assertNull(splashNext(welcome));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("京牛有新版本啦！\n新版本:订单照片上传更稳定", text(dialog, R.id.tv_content));
        assertEquals("以后再说", text(dialog, R.id.tv_btnLeft));
        dialog.findViewById(R.id.tv_btnRight).performClick(); // 立即更新: fetch the apk, then go on
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The two reads take the help screen and the download intent, whose data is the apk URL on
        // the local server's HTTP port.
        assertEquals(".page.NewbieHelpActivity", name(shadowOf(welcome).getNextStartedActivity()));
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/download/apk", shadowOf(welcome).getNextStartedActivity().getDataString());

        // The settings screen needs a signed-in ticket.
        signIn("zhangsan", "123456"); // settings asks for the JD binding with the ticket: no session failure
        SelfSettingActivity settings = start(SelfSettingActivity.class);
        // Version 1 with minimum 1 is answered by the up-to-date toast.
        setVersion(1, 1);
        settings.findViewById(R.id.rela_checkUpdate).performClick();
        waitToast("您已经是最新版本了，暂无更新!");
        // A minimum of 2 is above the app's own version, so the update is forced and the left
        // button becomes exit instead of later.
        setVersion(3, 2);
        settings.findViewById(R.id.rela_checkUpdate).performClick();
        // Passing the earlier dialog makes waitDialog skip it and return the new forced-update
        // one.
        dialog = waitDialog(dialog);
        assertEquals("退出", text(dialog, R.id.tv_btnLeft));
        dialog.findViewById(R.id.tv_btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        assertFalse(MessageClient.blnSendNetData); // the message client is released
    }

    @Test
    public void signInOpensMainOrWisdom() throws Exception {
        // signIn returns the intent that login started, and its short class name shows which
        // screen that account lands on.
        assertEquals(".page.MainFragActivity", name(signIn("zhangsan", "123456")));
        assertEquals("zhangsan", app().getUserInfo().getName());
        Intent wisdom = signIn("lisi", "123456"); // smart-net rights KPI and area
        assertEquals(".page.WisdomActivity", name(wisdom));
        assertEquals("1,4", wisdom.getStringExtra("show_item_key"));
    }

    @Test
    public void refusedSignInsStayOnLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Empty fields are refused on the spot with a toast, before any request is sent.
        assertEquals("账号不能为空!", tryLogin(login, "", "123456"));
        assertEquals("密码不能为空!", tryLogin(login, "zhangsan", ""));
        // A wrong password gets no toast; the refusal comes back later as an error on the password
        // field, so the test polls for it.
        tryLogin(login, "zhangsan", "wrong");
        final EditText password = (EditText) login.findViewById(R.id.login_password_et);
        TestSupport.waitFor("the 501 refusal", new TestSupport.Condition() {
            public boolean holds() {
                return password.getError() != null;
            }
        });
        assertEquals("用户名或密码错误", password.getError().toString());
        tryLogin(login, "wangwu", "123456"); // bound to another phone in the seed
        waitToast("您的账号已绑定别的设备,如要解绑请联系站长或站长助理!");
        assertNull(shadowOf(login).getNextStartedActivity());
        // 3000000000 is above Integer.MAX_VALUE (2147483647).
        setOrgId(3000000000L); // the reply's user info does not parse
        tryLogin(login, "zhangsan", "123456");
        TestSupport.waitFor("the error", new TestSupport.Condition() {
            public boolean holds() {
                return password.getError() != null && password.getError().toString().equals("请求服务器异常!");
            }
        });
        // The progress dialog must be dismissed on the parse failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A small orgId again lets the same login screen succeed.
        setOrgId(6);
        tryLogin(login, "zhangsan", "123456"); // the next tap signs in
        assertEquals(".page.MainFragActivity", name(nextStarted(login)));
    }

    @Test
    public void unlockWithAReplyThatDoesNotParseGoesBackToLogin() throws Exception {
        signIn("zhangsan", "123456");
        // Saves the diagonal (0,0),(1,1),(2,2) and clears the first-set flag, so the lock asks to
        // unlock rather than to create a pattern.
        new LockPatternUtils(app()).saveLockPattern(Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2)));
        SharePreUtil.getGesturePasswordSharedPreferences().edit().putBoolean("isFirstSet", false).commit();
        setOrgId(3000000000L);
        Activity lock = start(PasswordMainActivity.class);
        draw(lock, 0, 0, 1, 1, 2, 2); // right: signs in again
        assertEquals(".page.LoginActivity", name(nextStarted(lock)));
        // The parse failure of the fresh sign-in shows this toast, sends the user to login and
        // dismisses the progress dialog.
        assertEquals("请求服务器异常", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineSignInNeedsACacheUnder12Hours() throws Exception {
        network(false);
        LoginActivity login = start(LoginActivity.class);
        // No earlier online sign-in has left a cache, so offline login fails.
        assertEquals("缓存信息不全，无网登录失败", tryLogin(login, "zhangsan", "123456"));
        network(true);
        // One online sign-in stores the cache that offline login relies on; the network is then
        // cut again.
        signIn("zhangsan", "123456");
        network(false);
        login = start(LoginActivity.class);
        // Offline, the typed password is checked against the cached one, and 654321 is refused on
        // the field.
        tryLogin(login, "zhangsan", "654321");
        assertEquals("用户名和密码不匹配", ((EditText) login.findViewById(R.id.login_password_et)).getError().toString());
        assertEquals("当前没有网络，登录后可以在联系客户中，查看已下载的订单", tryLogin(login, "zhangsan", "123456"));
        assertEquals(".page.MainFragActivity", name(shadowOf(login).getNextStartedActivity()));
        // Moves the stored login time back 13 hours, past the 12-hour limit, so the cache counts
        // as expired.
        SharePreUtil.getLoginRemeberSharedPreferences().edit().putLong("loginTime", System.currentTimeMillis() - 13 * 3600000L).commit();
        login = start(LoginActivity.class);
        assertEquals("缓存信息已失效，无网登录失败", tryLogin(login, "zhangsan", "123456"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void gestureCreatedThenUnlocksOrForgot() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.login_rememberpassword_cb)).setChecked(true);
        // Remember-password is checked before signing in; the second half relies on the remembered
        // account.
        tryLogin(login, "zhangsan", "123456");
        Activity lock = open(nextStarted(open(nextStarted(login)))); // the main screen asks for a gesture
        assertEquals("zhangsan", text(lock, R.id.passwort_title_txt));
        assertEquals("请创建手势密码", text(lock, R.id.gesture_password_tips));
        // The first Z creates the pattern, and the second must repeat it to confirm.
        draw(lock, Z);
        assertEquals("请输入手势密码", text(lock, R.id.gesture_password_tips));
        draw(lock, Z); // confirmed: signs in again
        assertEquals(".page.MainFragActivity", name(nextStarted(lock)));

        login = start(LoginActivity.class); // the remembered account goes straight to the lock
        lock = open(shadowOf(login).getNextStartedActivity());
        draw(lock, Z);
        assertEquals(".page.MainFragActivity", name(nextStarted(lock)));
        // The lock is opened directly so its forget link can be tested; the link must also drop
        // the stored password.
        lock = start(PasswordMainActivity.class);
        lock.findViewById(R.id.forgetpwd_txt).performClick(); // 忘记手势密码
        assertEquals(".page.LoginActivity", name(nextStarted(lock)));
        assertFalse(SharePreUtil.getLoginRemeberSharedPreferences().contains("password"));
    }

    @Test
    public void wrongGesturesCountDownThenWipe() throws Exception {
        signIn("zhangsan", "123456");
        DBOrderContactOp orders = new DBOrderContactOp(app());
        // Signing in stored orders, so the wipe has data to clear.
        assertTrue(orders.readOrderCount() > 0);
        new LockPatternUtils(app()).saveLockPattern(Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2)));
        SharePreUtil.getGesturePasswordSharedPreferences().edit().putBoolean("isFirstSet", false).commit();
        Activity lock = start(PasswordMainActivity.class);
        // Z differs from the saved diagonal, so every draw is wrong and the tip counts 2 and then
        // 1 retries left.
        for (int left = 2; left >= 1; left--) {
            draw(lock, Z);
            assertEquals("手势密码错误,还剩 " + left + "次重试机会", text(lock, R.id.gesture_password_tips));
        }
        draw(lock, Z); // the third wrong one
        assertEquals("超出重试次数,系统即将清除所有数据", toast());
        // Two seconds of looper time let the delayed wipe and the jump to login run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(".page.LoginActivity", name(nextStarted(lock)));
        assertFalse(SharePreUtil.getGesturePasswordSharedPreferences().contains("isFirstSet"));
        assertFalse(SharePreUtil.getLoginRemeberSharedPreferences().contains("password"));
        assertEquals(0, orders.readOrderCount());
    }

    @Test
    public void failedSessionAndKickOutGoToLogin() throws Exception {
        Activity main = open(signIn("zhangsan", "123456"));
        shadowOf(main).clearNextStartedActivities(); // the gesture lock it asks for
        Activity page = start(SelfSettingActivity.class);
        // The three actions the app listens for, sent from another package's context. The check
        // below needs both screens open, no ExitDialog and the message client still active.
        for (String action : new String[] { "com.jd.mrd.delivery.kickOut", "com.DELIVERY.broadcast.session_fail",
                "com.DELIVERY.broadcast.permission_fail" }) {
            otherApp().sendBroadcast(new Intent(action)); // another app on the device: no effect
        }
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing() || page.isFinishing() || ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(MessageClient.blnSendNetData);
        // Replacing the stored ticket makes the next request fail its session.
        SharePreUtil.getLoginRemeberSharedPreferences().edit().putString("ticket", "expired").commit();
        Activity replies = start(ComplaintDetailsList.class); // its request gets code 400
        assertEquals(".page.LoginActivity", name(nextStarted(replies)));
        assertEquals("会话失效,请重新登陆", toast());
        // Both the screen whose request failed and the main screen opened earlier are finished.
        assertTrue(replies.isFinishing() && main.isFinishing());
        assertFalse(MessageClient.blnSendNetData); // the message client is released

        signIn("zhangsan", "123456");
        Activity settings = start(SelfSettingActivity.class);
        Dialog signingIn = ShadowDialog.getLatestDialog(); // may still show while the main screen loads
        // The server pushes -10 with an empty body to this user, and waitDialog then looks for a
        // dialog other than signingIn.
        server.push("zhangsan", -10, "{}");
        Dialog exit = waitDialog(signingIn);
        assertTrue(exit instanceof ExitDialog);
        assertFalse(MessageClient.blnSendNetData);
        exit.findViewById(R.id.exit_confirm).performClick();
        assertEquals(".page.LoginActivity", name(nextStarted(settings)));
        assertTrue(settings.isFinishing());
    }

    /**
     * Installs a dummy package in the shadow package manager and returns a context for it, so
     * broadcasts come from a package other than the app's.
     */
    private static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        return app().createPackageContext(other.packageName, 0);
    }

    private static JDSendApp app() {
        return JDSendApp.getInstance();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String name(Intent intent) {
        // The short name is given relative to the package, hence the leading dot in the expected
        // names.
        return intent.getComponent().getShortClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call, whatever on is, captures the active network; later calls reuse it, so
        // switching off and on restores the same info.
        net = net == null ? cm.getActiveNetworkInfo() : net;
        shadowOf(cm).setActiveNetworkInfo(on ? net : null);
    }

    private void setOrgId(long orgId) {
        synchronized (server) {
            // Writes orgId into the first site under the server's lock; replies built after this
            // carry it.
            server.state().getAsJsonArray("sites").get(0).getAsJsonObject().addProperty("orgId", orgId);
        }
    }

    private void setVersion(int versionCode, int minVersionCode) {
        synchronized (server) {
            // versionCode is the version offered, and minVersionCode is the lowest app version
            // allowed to keep running.
            server.state().getAsJsonObject("version").addProperty("versionCode", versionCode);
            server.state().getAsJsonObject("version").addProperty("minVersionCode", minVersionCode);
        }
    }

    /** Types the fields, taps login and returns the toast it shows at once (or null). */
    private static String tryLogin(LoginActivity login, String name, String password) {
        // Reset so that a toast from an earlier tap is not returned as this one's.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        // Only one idle pass runs, so replies that come later are not seen here and callers poll
        // for them.
        ShadowLooper.idleMainLooper();
        return toast();
    }

    /** The text of the last toast, plain or in the app's toast layout. */
    private static String toast() {
        // Toasts built with the app's layout keep their text in punch_toast_tv; other toasts fall
        // back to the shadow's recorded text.
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        TextView tv = v == null ? null : (TextView) v.findViewById(R.id.punch_toast_tv);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(final String text) throws Exception {
        TestSupport.waitFor(text, new TestSupport.Condition() {
            public boolean holds() {
                return text.equals(toast());
            }
        });
    }

    /** Waits for a dialog other than the given one to show. */
    private static Dialog waitDialog(final Dialog old) throws Exception {
        TestSupport.waitFor("a dialog", new TestSupport.Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                // d != old compares identity, so the same dialog shown again does not count as
                // new.
                return d != null && d != old && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the splash's fix, update check and time pass: the screen it opens, or null when a dialog shows. */
    private static Intent splashNext(final Activity splash) throws Exception {
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("the splash to move on", new TestSupport.Condition() {
            public boolean holds() {
                // Each poll advances one second, so timed splash delays also pass.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next[0] = shadowOf(splash).getNextStartedActivity();
                // && binds tighter than ||: the wait ends when a screen has started, or when the
                // latest dialog exists and is showing.
                return next[0] != null || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return next[0];
    }

    /** Draws through the lock from cell to cell (row, column pairs) and lets a second pass. */
    private static void draw(Activity lock, int... cells) {
        View view = lock.findViewById(R.id.lpv_lock);
        // The view is split into a 3x3 grid and each cell is hit at its centre, so row 1, column 2
        // lands at x = 2.5w, y = 1.5h.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i += 2) {
            // The first cell is a down and the others are moves, with event time i so that times
            // keep rising.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cells[i + 1] + .5f) * w, (cells[i] + .5f) * h, 0));
        }
        // The up at time 99 comes after every move and ends the stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
