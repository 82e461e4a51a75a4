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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternUtilsTest {
    private final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();

    /** Draws through the view from cell to cell, given as row,column pairs. */
    private List<LockPatternView.Cell> draw(LockPatternView view, int... cells) {
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cells[i + 1] + .5f) * w, (cells[i] + .5f) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 0, 0, 0));
        return detected.get(detected.size() - 1);
    }

    @Test
    public void checkPatternAnswersNoneMismatchAndMatch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockPatternView view = new LockPatternView(activity, null);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {}
            public void onPatternCleared() {}
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(pattern);
            }
        });
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        // From the top-left to the top-right corner passes the top-middle cell too.
        List<LockPatternView.Cell> topRow = draw(view, 0, 0, 0, 2, 1, 2);
        assertEquals(4, topRow.size());
        assertEquals(1, topRow.get(1).getColumn());

        LockPatternUtils utils = new LockPatternUtils(activity);
        assertEquals(-1, utils.checkPattern(topRow));
        utils.saveLockPattern(topRow);
        assertEquals(1, new LockPatternUtils(activity).checkPattern(draw(view, 0, 0, 0, 2, 1, 2)));
        assertEquals(0, utils.checkPattern(draw(view, 0, 0, 1, 1, 2, 2)));
        assertEquals(0, utils.checkPattern(draw(view, 1, 2, 0, 2, 0, 0)));
    }
}
