/*
 * Drives the my-home-page screen under Robolectric against a local server that is started before
 * each test and stopped after it. Each test signs in, switches to the my-page tab, taps its first
 * row and waits until the animated sent-amount label reaches its final figure. Every wait polls
 * through idle, which advances the main looper by one second per try, so posted count-up steps and
 * server replies both get to run. Tests that change server data hold the server's monitor while
 * they edit its JSON state. One test also holds it while opening the page, so the totals reply
 * arrives only after the page is up.
 */
package com.jd.mrd.delivery.home;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.MainFragActivity;
import com.jd.mrd.delivery.page.MyHomePage;
import com.jd.mrd.delivery.page.ReceiveGiftActivity;
import com.jd.mrd.delivery.view.FlowLayout;
import com.jd.mrd.delivery.view.PullToRefreshListView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** J27 my home page: totals counted up, labels, latest gifts, share; all gifts a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class MyHomePageTest {
    /**
     * Tests lock on this object around state() edits, and while opening a page when its replies
     * must wait.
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
    public void myHomePageCountsUpShowsLabelsAndGiftsAndShares() throws Exception {
        // Returns only after the sent-amount label reads 164, so the count-up has ended and the
        // totals checked next are final.
        final MyHomePage page = openMyHomePage("zhangsan", "164");
        View v = page.getWindow().getDecorView();
        // The three totals are joined into one string, so a mismatch shows all of them at once.
        assertEquals("252 37 0.01", text(v, R.id.tvMilesNum) + " " + text(v, R.id.tvSendTime) + " " + text(v, R.id.tvEarthCircle));
        assertEquals("张三", text(v, R.id.tvStaffname));
        assertEquals(2, ((FlowLayout) v.findViewById(R.id.flowImpression)).getChildCount());
        GridView gifts = (GridView) v.findViewById(R.id.giftGridView);
        assertEquals(3, gifts.getAdapter().getCount()); // the latest three
        assertEquals("送您5份礼物", text(gifts.getAdapter().getView(0, null, gifts), R.id.tvSenderMsg)); // jd_user01's

        // External storage is reported as mounted before share is tapped, because the screenshot
        // is written to a file whose path comes back in the share intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // tvRight is the share button; tapping it shows the share_mask overlay and the dialog of
        // share targets.
        v.findViewById(R.id.tvRight).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.share_mask).getVisibility());
        final GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // A one-element array lets the anonymous Condition hand the started intent back out.
        final Intent[] sent = new Intent[1];
        waitFor("the screenshot shared", new Condition() { // 截图正在生成 until the thread has saved it
            public boolean holds() {
                // The first target is tapped again on every poll, because a tap starts nothing
                // until the screenshot is ready. The loop ends once an ACTION_SEND intent has been
                // started.
                targets.performItemClick(targets.getChildAt(0), 0, 0);
                sent[0] = shadowOf(page).getNextStartedActivity();
                return sent[0] != null && Intent.ACTION_SEND.equals(sent[0].getAction());
            }
        });
        assertTrue(new File(((Uri) sent[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0); // the saved shot
        // Runs the page's posted work so the mask can be hidden again after the share has started.
        idle();
        assertEquals(View.GONE, v.findViewById(R.id.share_mask).getVisibility());
    }

    @Test
    public void countUpEndsWhenEveryTotalIsBelowSixty() throws Exception {
        synchronized (server) { // a new courier's first day
            // Adds one delivery for staff number 30001, and that courier's totals on the page come
            // from this record.
            server.state().getAsJsonArray("deliveries").add(JsonParser.parseString(
                    "{staffNo: '30001', daysAgo: 1, delivered: 22, distance: 38, minutes: 360}"));
        }
        MyHomePage page = openMyHomePage("zhaoliu", "22"); // counted up to 22
        // Every total here is below sixty, yet the share button must come back, which shows the
        // count-up reached its end.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvRight).getVisibility()); // share shown once done
    }

    @Test
    public void countUpGoesOnWhenTheScreenComesBack() throws Exception {
        Intent intent = myHomePage("zhangsan");
        final MyHomePage page;
        synchronized (server) { // the totals come once the page is up
            page = open(intent);
        }
        // The test waits until share is hidden, so the pause and stop below land in the middle of
        // the count-up.
        settle("the count-up started", new Condition() {
            public boolean holds() {
                return page.findViewById(R.id.tvRight).getVisibility() != View.VISIBLE; // hidden while counting
            }
        });
        // The same instance is driven by hand through pause, stop, restart, start and resume, with
        // no recreate.
        Instrumentation screen = ShadowInstrumentation.getInstrumentation(); // left, then back
        screen.callActivityOnPause(page);
        screen.callActivityOnStop(page);
        idle();
        screen.callActivityOnRestart(page);
        screen.callActivityOnStart(page);
        screen.callActivityOnResume(page);
        idle();
        // The amount still reaches 164 and share shows again, so the count-up resumed after the
        // screen came back.
        assertEquals("164", text(page.getWindow().getDecorView(), R.id.tvSendAmout));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvRight).getVisibility());
    }

    @Test
    public void receivedGiftsLoadTheNextPageAtTheFooter() throws Exception {
        synchronized (server) {
            // Eight gifts with sendTime 0 to 7 sort after the seed's three, for eleven in all: six
            // on the first page, then five more.
            for (int i = 0; i < 8; i++) { // older than the three of the seed
                server.state().getAsJsonArray("gifts").add(JsonParser.parseString(
                        "{staffNo: '20138', userPin: 'old" + i + "', giftCount: 1, sendTime: " + i + "}"));
            }
        }
        MyHomePage home = openMyHomePage("zhangsan", "164");
        home.findViewById(R.id.linearSeeMore).performClick();
        final ReceiveGiftActivity gifts = open(nextStarted(home));
        final PullToRefreshListView list = (PullToRefreshListView) gifts.findViewById(R.id.listview);
        waitForRows(list, 6);
        // Scrolls past the last row so the footer is in view; the idle scroll state reported below
        // is what asks for the next page.
        list.scrollListBy(1000); // to the footer
        idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 11);
        // The header sits at position 0, so 11 is the last gift; old0 has the smallest sendTime
        // and therefore comes last.
        assertEquals("old0", text(list.getAdapter().getView(11, null, list), R.id.tvGiftSender));
        assertEquals("没有更多了", text(list, R.id.foot_tipsTextView));
    }

    /**
     * Opens the page, then polls one second of looper time per try until tvSendAmout equals
     * amount, the final value of the count-up.
     */
    private MyHomePage openMyHomePage(String user, final String amount) throws Exception {
        final MyHomePage page = open(myHomePage(user));
        waitFor("the totals counted up", new Condition() {
            public boolean holds() {
                idle();
                return amount.equals(text(page.getWindow().getDecorView(), R.id.tvSendAmout));
            }
        });
        return page;
    }

    /**
     * Signs in with the shared password, opens the my-page tab and taps its first row. It returns
     * the intent that was started without opening it, so a caller can open it inside the server's
     * lock.
     */
    private Intent myHomePage(String user) throws Exception {
        MainFragActivity main = open(signIn(user, "123456"));
        main.findViewById(R.id.rela_mypage).performClick();
        idle();
        ListView rows = (ListView) main.findViewById(R.id.listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0); // 我的主页
        return nextStarted(main);
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " gifts", new Condition() {
            public boolean holds() {
                idle();
                // getCount includes the header and the footer, so n gifts show as n + 2 items; the
                // null check covers the time before the adapter is set.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows + 2; // and header, footer
            }
        });
    }

    private static void idle() {
        // Runs every main-looper task that falls due within the next second, such as count-up
        // steps and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
