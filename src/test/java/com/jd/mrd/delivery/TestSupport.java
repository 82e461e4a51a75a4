/*
 * Static helpers the job tests share. startServer must run before any screen opens and stopServer
 * after the test, because the app is pointed at the server through a system property and the push
 * client is a static singleton. waitFor is the base poll: it runs the main looper, checks a
 * condition and fails after 10 s of wall time. settle, nextStarted, signIn and decode all build on
 * it. open turns a started intent into a set-up activity, which lets a test follow the app from
 * screen to screen.
 */
package com.jd.mrd.delivery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.msg.NIOClientNative;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * What the job tests share: a fresh local server on free ports that the app is pointed at, waiting for replies
 * while the main looper runs, signing in as the user does, and opening the screen an activity started.
 */
public final class TestSupport {

    /**
     * A check polled by waitFor. If it throws, the wait ends with that exception.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The only running server. startServer stops any earlier one first, so tests never share
     * state.
     */
    private static LocalServer server;

    /** Starts a fresh local server (seed state) and points the app at it; call from @Before. */
    public static LocalServer startServer() throws Exception {
        stopServer();
        // Both ports 0: the server takes free ports, and tests read them from it, for example
        // getHttpPort.
        server = LocalServer.start(0, 0);
        // A new process has no push client yet; the JVM keeps the last test's, bound to its server.
        ReflectionHelpers.setStaticField(NIOClientNative.class, "nIOClientNative", null);
        // stopServer clears this property again, so a later test never carries an old server's
        // setting.
        System.setProperty(ClientConfig.LOCAL_SERVER, server.setting());
        return server;
    }

    public static void stopServer() {
        // Works with no server running; in that case only the property is cleared.
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty(ClientConfig.LOCAL_SERVER);
    }

    /** Runs the main looper until the condition holds (replies come from other threads), at most 10 s. */
    public static void waitFor(String what, Condition condition) throws Exception {
        // The deadline is wall time, not looper time, because replies come from real network
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever the other threads have posted to the main looper since
            // the last round.
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return;
            }
            // The condition was checked once more in this round, so a reply that arrives just at
            // the deadline still counts. fail throws AssertionError.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // A short real pause gives the network threads time between rounds.
            Thread.sleep(20);
        }
    }

    /** waitFor, letting 100 ms of the main looper's clock pass each round (pages bind their replies after delays). */
    public static void settle(String what, final Condition condition) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                // 100 ms of looper time per round: a delay of d ms posted by a page runs out after
                // about d / 100 rounds.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return condition.holds();
            }
        });
    }

    /** The intent of the next activity that the given one started, waiting for it. */
    public static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), new Condition() {
            public boolean holds() {
                // getNextStartedActivity removes what it returns, so the next call sees only
                // activities started after it.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent needs an explicit component; the class must be on the test classpath.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist and are
        // shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in on the login screen as the user does and returns the intent of the screen it goes on to. */
    public static Intent signIn(String name, String password) throws Exception {
        // A fresh login screen on each call, so nothing typed in an earlier one carries over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        // Returns the intent rather than the screen, so the caller decides whether and how to open
        // it.
        return nextStarted(login);
    }

    /** The text of the QR code that the image view shows, once it has come (Volley delivers images in 100 ms batches). */
    public static String decode(final ImageView view) throws Exception {
        // The view holds a BitmapDrawable only once the image has arrived.
        settle("the QR image", new Condition() {
            public boolean holds() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // ARGB pixels in row order, with the width as the stride, as RGBLuminanceSource takes
        // them.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // A drawn code is pure: without the hint the detector misses some contents (some ports of the address).
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(),
                b.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
