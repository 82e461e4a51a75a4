package com.jd.mrd.delivery.home;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

/** J27 my home page: totals counted up, labels, latest gifts, share; all gifts a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class MyHomePageTest {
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
        final MyHomePage page = openMyHomePage("zhangsan", "164");
        View v = page.getWindow().getDecorView();
        assertEquals("252", text(v, R.id.tvMilesNum));
        assertEquals("37", text(v, R.id.tvSendTime));
        assertEquals("0.01", text(v, R.id.tvEarthCircle));
        assertEquals("张三", text(v, R.id.tvStaffname));
        assertEquals(2, ((FlowLayout) v.findViewById(R.id.flowImpression)).getChildCount());
        GridView gifts = (GridView) v.findViewById(R.id.giftGridView);
        assertEquals(3, gifts.getAdapter().getCount()); // the latest three
        View gift = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("jd_user01", text(gift, R.id.tvGiftSender));
        assertEquals("送您5份礼物", text(gift, R.id.tvSenderMsg));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        v.findViewById(R.id.tvRight).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.share_mask).getVisibility());
        final File shot = new File(Environment.getExternalStorageDirectory(), "JDCoo/share/myHomesnapPhoto.png");
        waitFor("the screenshot", new Condition() {
            public boolean holds() {
                return shot.length() > 0;
            }
        });
        Thread.sleep(200); // the thread tells the dialog once the file is written
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(shot.getPath(), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("送了164件包裹"));
        idle();
        assertEquals(View.GONE, v.findViewById(R.id.share_mask).getVisibility());
    }

    @Test
    public void countUpEndsWhenEveryTotalIsBelowSixty() throws Exception {
        JsonObject day = new JsonObject(); // a new courier's first day
        day.addProperty("staffNo", "30001");
        day.addProperty("daysAgo", 1);
        day.addProperty("delivered", 22);
        day.addProperty("distance", 38);
        day.addProperty("minutes", 360);
        synchronized (server) {
            server.state().getAsJsonArray("deliveries").add(day);
        }
        View v = openMyHomePage("zhaoliu", "22").getWindow().getDecorView();
        assertEquals("38", text(v, R.id.tvMilesNum));
        assertEquals("6", text(v, R.id.tvSendTime));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvRight).getVisibility()); // share shown once done
    }

    @Test
    public void receivedGiftsLoadTheNextPageAtTheFooter() throws Exception {
        synchronized (server) {
            for (int i = 0; i < 8; i++) {
                JsonObject g = new JsonObject();
                g.addProperty("staffNo", "20138");
                g.addProperty("userPin", "old" + i);
                g.addProperty("giftCount", 1);
                g.addProperty("sendTime", 1000000L * i);
                server.state().getAsJsonArray("gifts").add(g);
            }
        }
        MyHomePage home = openMyHomePage("zhangsan", "164");
        home.findViewById(R.id.linearSeeMore).performClick();
        final ReceiveGiftActivity gifts = open(nextStarted(home));
        final PullToRefreshListView list = (PullToRefreshListView) gifts.findViewById(R.id.listview);
        waitForRows(list, 6);
        assertEquals("jd_user01", text(list.getAdapter().getView(1, null, list), R.id.tvGiftSender));
        list.scrollListBy(1000); // to the footer
        idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 11);
        assertEquals("old0", text(list.getAdapter().getView(11, null, list), R.id.tvGiftSender));
        assertEquals("没有更多了", text(list, R.id.foot_tipsTextView));
    }

    private MyHomePage openMyHomePage(String user, final String amount) throws Exception {
        final MainFragActivity main = open(signIn(user, "123456"));
        main.findViewById(R.id.rela_mypage).performClick();
        idle();
        ListView rows = (ListView) main.findViewById(R.id.listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0); // 我的主页
        final MyHomePage page = open(nextStarted(main));
        waitFor("the totals counted up", new Condition() {
            public boolean holds() {
                idle();
                return amount.equals(text(page.getWindow().getDecorView(), R.id.tvSendAmout));
            }
        });
        return page;
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " gifts", new Condition() {
            public boolean holds() {
                idle();
                return list.getAdapter() != null && list.getAdapter().getCount() == rows + 2; // with header and footer
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
