/*
 * The header is inflated as child 0, and the list must be the layout's child 1. onLayout finds the
 * list once the header has a height and hides the header with a negative top margin. onTouch on
 * the list then moves that margin with the finger and steps the status through pull, release,
 * refreshing and done, and setStatus redraws the header text, arrow and spinner for each status.
 * setOnRefreshListener should be called before the first pull, since its id keys the stored
 * refresh time.
 */
package com.jd.mrd.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.R;

/**
 * Pull-to-refresh around the ListView it holds: with the list at its top, pulling down shows the
 * header (layout pull_to_refresh); released past the header's height it refreshes and calls
 * onRefresh until finishRefreshing. The last refresh time is kept per id.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * PULL while dragged but not past the header's height, RELEASE once past it, REFRESHING until
     * finishRefreshing, DONE while hidden.
     */
    private static final int STATUS_PULL = 0;
    private static final int STATUS_RELEASE = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_DONE = 3;
    /**
     * Prefix of the preference key with the id appended, e.g. id 2 gives "updated_at2".
     */
    private static final String UPDATED_AT = "updated_at";

    private final View header;
    private final ImageView arrow;
    private final ProgressBar progressBar;
    private final TextView description;
    private final TextView updatedAt;
    private final SharedPreferences preferences;
    private PullToRefreshListener listener;
    private int id;
    private ListView listView;
    private LayoutParams headerParams;
    /**
     * The negative header height: a top margin of this value hides the header above the top edge,
     * and 0 shows it fully.
     */
    private int hideHeaderHeight;
    private int status = STATUS_DONE;
    /**
     * Raw screen Y where the current pull started; raw coordinates do not shift when the margin
     * change moves the list.
     */
    private float downY;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with this view as parent but not attached, so the layout's params are
        // LinearLayout params when addView runs.
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
        arrow = (ImageView) header.findViewById(R.id.arrow);
        progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
        description = (TextView) header.findViewById(R.id.description);
        updatedAt = (TextView) header.findViewById(R.id.updated_at);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Index 0 puts the header above the children declared in XML, which is why the list is
        // child 1.
        addView(header, 0);
    }

    /**
     * Once laid out, hides the header above the top and starts watching the list.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The body runs once, since listView stays set afterwards. A header still 0 high has not
        // been measured, so the setup waits for a later layout.
        if (listView == null && header.getHeight() > 0) {
            hideHeaderHeight = -header.getHeight();
            headerParams = (LayoutParams) header.getLayoutParams();
            // The cast throws if child 1 is not a ListView.
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);
            setTopMargin(hideHeaderHeight);
        }
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    public void finishRefreshing() {
        // The time is stored before setStatus, which reads it back, so the header text already
        // shows this refresh.
        preferences.edit().putLong(UPDATED_AT + id, System.currentTimeMillis()).commit();
        setStatus(STATUS_DONE);
        setTopMargin(hideHeaderHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View first = listView.getChildAt(0);
        // A list with no children counts as being at the top, so an empty list can be pulled too.
        if (first != null && (listView.getFirstVisiblePosition() > 0 || first.getTop() < 0)) {
            // Not at the top yet: a pull counts from where the list reaches it.
            downY = event.getRawY();
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger has moved down since downY.
            int distance = (int) (event.getRawY() - downY);
            // Moves are left to the list while a refresh runs, and also when the header is hidden
            // and the finger moves up, so the list scrolls normally.
            if (status == STATUS_REFRESHING || (distance <= 0 && headerParams.topMargin <= hideHeaderHeight)) {
                return false;
            }
            // The header moves half the finger distance. E.g. with a 100 px header, a 260 px pull
            // gives 130 - 100 = 30 > 0, so RELEASE; a 180 px pull gives -10, so still PULL.
            setStatus(distance / 2 + hideHeaderHeight > 0 ? STATUS_RELEASE : STATUS_PULL);
            // setTopMargin clamps at hideHeaderHeight, so pulling back above the starting point
            // keeps the header hidden.
            setTopMargin(distance / 2 + hideHeaderHeight);
            break;
        // ACTION_UP, ACTION_CANCEL and every other action end the pull.
        default:
            if (status == STATUS_RELEASE) {
                setStatus(STATUS_REFRESHING);
                // Margin 0 keeps the whole header visible while the refresh runs.
                setTopMargin(0);
                if (listener != null) {
                    listener.onRefresh();
                }
            } else if (status == STATUS_PULL) {
                // Released before the threshold: the header is hidden again and no refresh starts.
                setStatus(STATUS_DONE);
                setTopMargin(hideHeaderHeight);
            }
            break;
        }
        // While the header is being pulled the list neither scrolls nor shows a press.
        if (status == STATUS_PULL || status == STATUS_RELEASE) {
            listView.setPressed(false);
            return true;
        }
        return false;
    }

    private void setTopMargin(int topMargin) {
        // Math.max clamps at the hidden position, e.g. with -100 a requested -140 becomes -100;
        // there is no upper limit.
        headerParams.topMargin = Math.max(topMargin, hideHeaderHeight);
        header.setLayoutParams(headerParams);
    }

    private void setStatus(int status) {
        this.status = status;
        // DONE shares the pull text, since the header is hidden in that state.
        description.setText(status == STATUS_RELEASE ? R.string.release_to_refresh
                : status == STATUS_REFRESHING ? R.string.refreshing : R.string.pull_to_refresh);
        arrow.setVisibility(status == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
        arrow.setRotation(status == STATUS_RELEASE ? 180 : 0);
        progressBar.setVisibility(status == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
        // -1 marks an id that has never been refreshed.
        long last = preferences.getLong(UPDATED_AT + id, -1);
        // Formatted in the device's time zone as month-day hour:minute.
        updatedAt.setText(last == -1 ? "暂未更新过" : "上次更新于 " + DateUtil.parseDateFromLong(last, "MM-dd HH:mm"));
    }
}
