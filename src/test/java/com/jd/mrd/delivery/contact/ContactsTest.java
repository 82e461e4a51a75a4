/*
 * Drives the contacts tab, the add-friend screen and another courier's page end to end under
 * Robolectric, against a local server started fresh for each test. Each test signs in and opens
 * the tab through openContacts, which polls until the contact list shows the expected number of
 * rows. It then acts on row views built straight from the list's adapter and checks the started
 * intents, the contact database and the screen text. The fields main and list are set by
 * openContacts and read by row, search and touchBar, so openContacts must run before those
 * helpers. Edits to the server's state are made while holding the server's monitor, which one test
 * also holds to delay a reply.
 */
package com.jd.mrd.delivery.contact;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBContactListOp;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.AddFriendActivity;
import com.jd.mrd.delivery.page.MainFragActivity;
import com.jd.mrd.delivery.page.OtherHomePage;
import com.jd.mrd.delivery.view.FlowLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J24 the contacts tab, J25 adding a friend, J26 another courier's page. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Started in setUp and stopped in tearDown; tests add couriers to its state() JSON to shape
     * later replies.
     */
    private LocalServer server;
    /**
     * The signed-in main screen; every tab click and started intent goes through it.
     */
    private MainFragActivity main;
    /**
     * Refetched on every poll in openContacts, because the tab's fragment can be rebuilt and its
     * old list dropped.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void contactsTabSyncsSiteStaffSearchesCallsAndOpensAPage() throws Exception {
        // The sync stores the site's three staff under account 20138, and the first row carries
        // the local-site section header.
        openContacts("zhangsan", 3);
        assertEquals(3, new DBContactListOp().queryAllContactList("20138").size());
        assertEquals("本站点", text(row(0), R.id.alpha));

        // A one-character filter leaves a single match, so row 0 is the only staff left to call
        // and open.
        search("王");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", text(row(0), R.id.name));
        row(0).findViewById(R.id.btn_contact_phone).performClick();
        Intent call = nextStarted(main);
        // Action and URI are joined into one string, so a failure shows both parts at once.
        assertEquals(Intent.ACTION_DIAL + " tel:13800000003", call.getAction() + " " + call.getDataString());

        row(0).findViewById(R.id.rl_contact).performClick();
        // The row body opens OtherHomePage; the chosen staff travels as a serialized
        // CheckOutPageBean under Check_Out_Key.
        CheckOutPageBean bean = (CheckOutPageBean) nextStarted(main).getSerializableExtra(OtherHomePage.Check_Out_Key);
        assertTrue(bean.getStaffNo().equals("20140") && bean.isLocal());
    }

    @Test
    public void searchStaysWhenStaffArriveAndWhenTheScreenComesBack() throws Exception {
        main = open(signIn("zhangsan", "123456"));
        // While the monitor is held, the server's staff reply stays blocked, so the tab opens and
        // the filter is typed before any staff arrive.
        synchronized (server) { // the staff reply comes after the search is typed
            main.findViewById(R.id.rela_contact).performClick();
            ShadowLooper.idleMainLooper();
            search("王");
        }
        // Polls the database rather than the list, because the list must keep showing only the
        // filtered row.
        waitFor("the synced staff", new Condition() {
            public boolean holds() {
                return new DBContactListOp().queryAllContactList("20138").size() == 3;
            }
        });
        list = (ListView) main.findViewById(R.id.contact_list);
        assertEquals(1, list.getAdapter().getCount());
        View root = main.getWindow().getDecorView();
        // Counts the decor view's global-layout listeners before the pause and resume; an equal
        // count afterwards shows resuming registers no extra listener.
        int listeners = layoutListeners(root);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main); // back from another screen
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
        assertEquals("王五", text(row(0), R.id.name));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(listeners, layoutListeners(root));
    }

    @Test
    public void alphabetBarJumpsToALetterAlsoAfterASearch() throws Exception {
        // Adds 20 staff from another site, named a..t, so their first letters cover A to T on the
        // alphabet bar.
        synchronized (server) {
            for (int i = 0; i < 20; i++) { // another site's staff 外站0..19, named a..t
                server.state().getAsJsonArray("couriers").add(JsonParser.parseString("{name: '" + (char) ('a' + i)
                        + "x', realName: '外站" + i + "', staffNo: '4000" + i + "', siteCode: '668'}"));
            }
        }
        openContacts("zhangsan", 3);
        // 3 local rows plus 20 added friends give 23 rows.
        addFriends("外站", 23);
        // Rows 0..2 are local, and a, b, c, d fill rows 3..6, so the first E name sits at row 7.
        assertEquals(7, touchBar('E')); // after 3 local rows
        search("外站");
        // The search leaves only the 20 other-site rows, so E moves to row 4.
        assertEquals(4, touchBar('E'));
    }

    @Test
    public void addFriendListsStaffNotYetInContactsAndStoresThem() throws Exception {
        openContacts("zhangsan", 3);
        AddFriendActivity add = open(nextStartedBy(R.id.imgAddFriend));
        ListView found = searchStaff(add, "赵");
        assertEquals(1, found.getAdapter().getCount());
        // Adding removes the person from the found list, which must then be empty.
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add_friend).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, found.getAdapter().getCount());
        assertTrue(new DBContactListOp().isStaffExist("30001", "20138"));

        // Repeating the search for someone just added gives a toast instead of a row.
        searchStaff(add, "赵");
        assertEquals("\"赵六\"已经添加，请在通讯录中查找。", toast());
        searchStaff(add, "无此人");
        assertEquals("不存在该人员", toast());

        synchronized (server) { // a bad row: the search fails, its reply has no data
            // A bare number, not an object, in the couriers array makes the server's search fail.
            server.state().getAsJsonArray("couriers").add(0);
        }
        searchStaff(add, "赵");
        assertEquals("获取本站人员信息失败", toast());
        add.findViewById(R.id.tvCancel).performClick();
        // Cancel clears the results left from the earlier search.
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void otherHomePageShowsProfileLabelsAndDistanceAndDeletesAFriend() throws Exception {
        openContacts("zhaoliu", 1);
        addFriends("张三", 2);
        // Row 0 is the signed-in user's own site; row 1 is the friend just added from another
        // site.
        row(1).findViewById(R.id.rl_contact).performClick(); // 张三, another site's
        final OtherHomePage page = open(nextStarted(main));
        final FlowLayout labels = (FlowLayout) page.findViewById(R.id.flowImpression);
        waitFor("profile, labels and totals", new Condition() {
            public boolean holds() {
                // Advances the main looper one second per poll, so that delayed loads of the
                // profile, labels and totals can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return labels.getChildCount() > 0 && "164".equals(text(page.getWindow().getDecorView(), R.id.tvSendAmout));
            }
        });
        View v = page.getWindow().getDecorView();
        assertEquals("张三", text(v, R.id.tvTitleName));
        assertEquals("北京朝阳站", text(v, R.id.tvSite_name));
        // Three fields joined into one string, so a mismatch shows every value.
        assertEquals("252 37 0.01", text(v, R.id.tvMilesNum) + " " + text(v, R.id.tvSendTime) + " " + text(v, R.id.tvEarthCircle));
        assertEquals(2, labels.getChildCount()); // both of two labels (randomSet draws its max)
        // Redrawing the labels must still show both, since only two exist.
        v.findViewById(R.id.linearChange).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, labels.getChildCount());

        v.findViewById(R.id.imgRight).performClick();
        // The dialog's right button confirms deleting the friend, which finishes the page and
        // removes the stored relation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btnRight).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertFalse(new DBContactListOp().isStaffExist("20138", "30001"));
    }

    private void openContacts(String user, final int rows) throws Exception {
        // A null user keeps the current main screen, as addFriends does after returning to it.
        if (user != null) {
            main = open(signIn(user, "123456"));
        }
        main.findViewById(R.id.rela_contact).performClick();
        waitFor("the synced contacts", new Condition() {
            public boolean holds() {
                list = (ListView) main.findViewById(R.id.contact_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Adds all found by the name, then back to the contacts. */
    private void addFriends(String name, int rows) throws Exception {
        AddFriendActivity add = open(nextStartedBy(R.id.imgAddFriend));
        ListView found = searchStaff(add, name);
        // Always clicks row 0, because each add removes its row; the loop stops once the list is
        // empty.
        while (found.getAdapter().getCount() > 0) {
            found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add_friend).performClick();
            ShadowLooper.idleMainLooper();
        }
        add.finish();
        // Leaving for the home tab and returning rebuilds the contacts fragment, which then
        // reloads the new friends.
        main.findViewById(R.id.rela_home).performClick();
        ShadowLooper.idleMainLooper(); // the tab's fragment goes, then comes back
        openContacts(null, rows);
    }

    private Intent nextStartedBy(int id) throws Exception {
        main.findViewById(id).performClick();
        return nextStarted(main);
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private ListView searchStaff(Activity add, String name) throws Exception {
        // Clears earlier toasts so an old one cannot satisfy the wait below.
        ShadowToast.reset();
        EditText et = (EditText) add.findViewById(R.id.etSearch);
        et.setText(name);
        // The editor's search action starts the lookup; typing alone does not.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) add.findViewById(R.id.friend_list);
        waitFor("the staff found", new Condition() {
            public boolean holds() {
                // Either outcome ends the wait: a toast for no match or failure, or rows for a
                // hit.
                return ShadowToast.getLatestToast() != null || found.getAdapter().getCount() > 0;
            }
        });
        return found;
    }

    /** The first row shown after touching the letter on the bar. */
    private int touchBar(char letter) {
        ShadowLooper.idleMainLooper();
        View bar = main.findViewById(R.id.fast_scroller);
        // The bar is taken as 27 equal slots, '#' then A to Z; the half adds a slot's midpoint.
        // For E, index 5, y is 5.5/27 of the bar's height.
        float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap on the letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper();
        // The list's first visible row, after the jump, is the result.
        return list.getFirstVisiblePosition();
    }

    private static int layoutListeners(View v) {
        // Reads the ViewTreeObserver's private listener list by reflection, then its size.
        Object listeners = ReflectionHelpers.getField(v.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    private View row(int position) {
        // Builds a fresh view with no recycled one, so it reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Idles first so a toast posted by the last action is shown.
        ShadowLooper.idleMainLooper();
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        // A custom toast holds its text in punch_toast_tv; a plain one is read through
        // ShadowToast.
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.punch_toast_tv)).getText().toString();
    }
}
