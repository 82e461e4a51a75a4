package com.jd.mrd.delivery.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jd.mrd.delivery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView list;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add("click " + position);
            }
        });
        activity.setContentView(list);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, x, ys[i], 0));
        }
        idle();
    }

    private void tapChild(int index) {
        View child = list.getChildAt(index);
        float y = (child.getTop() + child.getBottom()) / 2f;
        touch(10, y, y);
    }

    @Test
    public void headerIsOneUnselectablePositionAndPullDownRefreshes() {
        list.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
            public void onRefresh() {
                events.add("refresh on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        assertEquals(0, list.getChildAt(0).getHeight()); // header hidden
        assertEquals("a", list.getItemAtPosition(1));

        touch(10, 20, 60, 120); // pulled less than the header's height: nothing
        touch(10, 20, 150, 300, 400);
        assertEquals("[refresh on main true]", events.toString());
        idle();
        View head = list.getChildAt(0);
        assertEquals("正在刷新...", ((TextView) head.findViewById(R.id.head_tipsTextView)).getText().toString());

        tapChild(0); // the visible header does not reach the caller
        tapChild(1);
        assertEquals("click 1", events.get(1));
        assertEquals(2, events.size());

        list.onHeadRefreshComplete();
        idle();
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    /** Drags a row upwards: at the end of the list, this stops with the footer in sight. */
    private void dragUp() {
        View row = list.getChildAt(list.getChildCount() - 2);
        touch(10, row.getBottom() - 5, row.getBottom() - 60, 0);
    }

    @Test
    public void footerLoadsNextPagesUntilStopped() {
        View foot = list.getChildAt(list.getChildCount() - 1);
        TextView tips = (TextView) foot.findViewById(R.id.foot_tipsTextView);
        dragUp(); // no listener: nothing
        list.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
            public void nextLoad(int page) {
                events.add("page " + page);
            }
        });
        dragUp();
        dragUp(); // still loading: no second call
        assertEquals("[page 1]", events.toString());
        assertEquals("正在加载...", tips.getText().toString());

        list.onFootContinusComplete();
        dragUp();
        assertEquals("[page 1, page 2]", events.toString());

        list.setFootContinuable(false);
        list.onFootContinusComplete();
        dragUp();
        assertEquals(2, events.size());
        assertEquals("没有更多了", tips.getText().toString());
    }
}
