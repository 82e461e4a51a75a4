/*
 * Drives a LockPatternView with hand-made touch events inside a Robolectric activity and records
 * what its OnPatternListener reports when the finger lifts. The main looper is idled first because
 * the touch coordinates are computed from the view's width and height, which stay zero before
 * layout. Only onPatternDetected stores anything; the other callbacks are left empty.
 */
package com.jd.mrd.delivery.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The pattern's rule that no sign-in draws: a line from corner to corner takes the cell between them too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternUtilsTest {

    @Test
    public void lineFromCornerToCornerTakesTheMiddleCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockPatternView view = new LockPatternView(activity, null);
        // A final list so the anonymous listener can add each completed pattern to it.
        final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {}
            public void onPatternCleared() {}
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(pattern);
            }
        });
        activity.setContentView(view);
        // Runs the pending layout so getWidth and getHeight below are no longer 0.
        ShadowLooper.idleMainLooper();

        // From the top-left to the top-right corner, then down: the top-middle cell comes in between.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        int[] cells = { 0, 0, 0, 2, 1, 2 }; // row, column pairs
        for (int i = 0; i < cells.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each touch lands at a cell's centre, e.g. column 2 gives x = 2.5 * w; the event time
            // i only keeps the events in order.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cells[i + 1] + .5f) * w, (cells[i] + .5f) * h, 0));
        }
        // Lifting the finger completes the pattern, which is what makes onPatternDetected fire.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 0, 0, 0));
        List<LockPatternView.Cell> topRow = detected.get(0);
        // Three cells were touched; the fourth is the cell added between the corners, so the list
        // reads (0,0), (0,1), (0,2), (1,2).
        assertEquals(4, topRow.size());
        // Index 1 is the inserted cell: row 0, column 1.
        assertEquals(0, topRow.get(1).getRow());
        assertEquals(1, topRow.get(1).getColumn());
    }
}
