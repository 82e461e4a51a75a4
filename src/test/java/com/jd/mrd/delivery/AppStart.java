/*
 * Walks the app from its welcome screen through each screen it starts, stopping at
 * PasswordMainActivity, and prints every screen's visible texts and each dialog that shows. In the
 * loop, the newbie help pager is paged to its end and its text buttons are tapped, and the login
 * form gets the seed's first courier. Other screens are left to their own timers. next then runs
 * the looper until the current screen starts another activity, and TestSupport.open builds that
 * one from its intent. The printed field carries across rounds so a dialog is printed only once.
 */
package com.jd.mrd.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.LoginActivity;
import com.jd.mrd.delivery.page.NewbieHelpActivity;
import com.jd.mrd.delivery.page.PasswordMainActivity;
import com.jd.mrd.delivery.page.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start (README; mvn test -Dtest=AppStart, outside the plain test run): the local server, then the app from
 * its launcher, printing each screen and dialog it reaches, through a sign-in as the seed's first courier, up to the
 * gesture lock the main screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * The last dialog printed. getLatestDialog keeps returning the same dialog round after round,
     * and this keeps it from being printed each second.
     */
    private Dialog printed;

    @Test
    public void start() throws Exception {
        LocalServer server = TestSupport.startServer();
        // The first courier in the server's seed state; its name and password fill the login form.
        JsonObject courier = server.state().getAsJsonArray("couriers").get(0).getAsJsonObject();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (true) {
            System.out.println(texts(screen.getWindow().getDecorView(), new StringBuilder("== " + screen.getClass().getSimpleName() + ":")));
            // The loop's only exit. If the app never reaches this screen, the wait in next fails
            // after its timeout.
            if (screen instanceof PasswordMainActivity) {
                break;
            } else if (screen instanceof NewbieHelpActivity) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.newbie_pager);
                // Jumping to the last page without smooth scrolling, then idling, lets the pager
                // create that page's views.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                ShadowLooper.idleMainLooper();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // Every child is cast to TextView, so the pages must be text views. Only those
                    // that show text are tapped.
                    if (((TextView) pager.getChildAt(i)).length() > 0) {
                        System.out.println("   tap " + ((TextView) pager.getChildAt(i)).getText());
                        pager.getChildAt(i).performClick();
                    }
                }
            } else if (screen instanceof LoginActivity) {
                System.out.println("   sign in as " + courier.get("name").getAsString());
                ((EditText) screen.findViewById(R.id.login_username_et)).setText(courier.get("name").getAsString());
                ((EditText) screen.findViewById(R.id.login_password_et)).setText(courier.get("password").getAsString());
                screen.findViewById(R.id.login_bt).performClick();
            }
            // Opens the next screen with the intent the app built, so its extras reach it.
            screen = TestSupport.open(next(screen));
        }
        TestSupport.stopServer();
    }

    /** Runs the app's timers and replies until the screen starts another. */
    private Intent next(final Activity screen) throws Exception {
        // A one-slot array lets the anonymous condition hand the intent back out.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("the screen after " + screen.getClass().getSimpleName(), new TestSupport.Condition() {
            public boolean holds() {
                // Each round lets one second of looper time pass, so splash delays and posted
                // timers run out. waitFor's 10 s limit is wall time, so many looper seconds fit in
                // it.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // isShowing skips a latest dialog that has already been dismissed.
                if (dialog != null && dialog != printed && dialog.isShowing()) {
                    printed = dialog;
                    System.out.println(texts(dialog.getWindow().getDecorView(), new StringBuilder("   dialog:")));
                }
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // taken once.
                next[0] = shadowOf(screen).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The visible texts under the view; an empty field shows its hint. */
    private static StringBuilder texts(View view, StringBuilder into) {
        if (view instanceof TextView && view.isShown()) {
            TextView tv = (TextView) view;
            // An empty field with hint H prints as "(H)". An empty view without a hint gives an
            // empty string, which the next line drops.
            String text = tv.length() > 0 || tv.getHint() == null ? tv.getText().toString() : "(" + tv.getHint() + ")";
            into.append(text.trim().length() > 0 ? " [" + text.replace('\n', ' ') + "]" : "");
        }
        // The instanceof test sits in the loop condition, so a plain view runs no rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
