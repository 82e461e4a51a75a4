/*
 * Tests PullToRefreshListView through real touch sequences and direct scroll-state calls, with
 * every item click, refresh and page request appended to one shared events list, so the order of
 * those strings is what the asserts check. The helper touch turns y positions into a down, moves
 * and an up, then idles the main looper for a second so work the view posts runs before the next
 * gesture; tapChild builds a tap from it.
 */
package com.jd.mrd.delivery.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules that the pages' tests do not reach: a pull shorter than the header refreshes nothing, a tap on the
 * shown header reaches no item listener, and no second page is asked for while one loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    /**
     * A field so the touch helpers can reach it; set at the start of the test.
     */
    private PullToRefreshListView list;
    private final List<String> events = new ArrayList<String>();

    @Test
    public void shortPullHeaderTapAndSecondLoadReachNoListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add("click " + position);
            }
        });
        list.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
            public void onRefresh() {
                events.add("refresh");
            }
        });
        activity.setContentView(list);
        // Lays the list out so its children and their positions exist for the taps.
        idle();

        touch(20, 60, 120); // pulled less than the header's height: nothing
        // A 250-pixel pull (150 to 400), long enough to give the one refresh the assert expects.
        touch(20, 150, 300, 400);
        tapChild(0); // the header, shown while refreshing
        // Child 1 is the first row under the header; it reports position 1 because the header
        // takes position 0.
        tapChild(1);
        // One refresh and one click only: the short pull and the header tap added nothing.
        assertEquals("[refresh, click 1]", events.toString());

        list.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
            public void nextLoad(int page) {
                events.add("page " + page);
            }
        });
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the footer is in sight
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 1 still loading
        // Exactly one page request, for page 1, although the list went idle twice.
        assertEquals("[refresh, click 1, page 1]", events.toString());
    }

    private void idle() {
        // Advances the shadowed main looper by one second of fake time, running delayed posts that
        // fall due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(float... ys) {
        // All events of one gesture share this down time; each next event comes 1000 ms later.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first y presses, the last lifts and any between move; two equal ys make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, 10, ys[i], 0));
        }
        idle();
    }

    private void tapChild(int index) {
        View child = list.getChildAt(index);
        // The vertical middle of the child, so the tap lands inside it.
        float y = (child.getTop() + child.getBottom()) / 2f;
        touch(y, y);
    }
}
