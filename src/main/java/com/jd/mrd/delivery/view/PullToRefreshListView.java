package com.jd.mrd.delivery.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mrd.delivery.R;

/**
 * 下拉刷新、滚到底部加载更多的列表。
 * 固定有一个不可点击的头部 (下拉刷新), 所以列表项的 position 从 1 开始; 底部加载默认开启, setFootContinuable(false) 关闭。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnHeadRefreshListener {
		void onRefresh();
	}

	public interface OnContinusLoadListener {
		void nextLoad(int page);
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 2;

	private View headView, headArrow, headLoading;
	private TextView headTips, headLastUpdated;
	private int headHeight, headState = DONE;
	private float startY = -1;
	private OnHeadRefreshListener headListener;

	private View footContent, footLoading;
	private TextView footTips;
	private OnContinusLoadListener footListener;
	private boolean footContinuable = true, footLoadingNow;
	private int page;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head_load, this, false);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headArrow = headView.findViewById(R.id.head_arrowImageView);
		headLoading = headView.findViewById(R.id.headloading);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setHeadState(DONE);
		addHeaderView(headView, null, false);

		View foot = inflater.inflate(R.layout.foot_load, this, false);
		footContent = foot.findViewById(R.id.foot_contentLayout);
		footTips = (TextView) foot.findViewById(R.id.foot_tipsTextView);
		footLoading = foot.findViewById(R.id.footloading);
		addFooterView(foot, null, false);
		updateFoot();
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnHeadRefreshListener listener) {
		headListener = listener;
	}

	public void setFootLoadListener(OnContinusLoadListener listener) {
		footListener = listener;
		updateFoot();
	}

	public void setFootContinuable(boolean continuable) {
		footContinuable = continuable;
		updateFoot();
	}

	public void onHeadRefreshComplete() {
		setHeadState(DONE);
		headLastUpdated.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	public void onFootContinusComplete() {
		footLoadingNow = false;
		updateFoot();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headListener != null && headState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (startY < 0) {
					startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				} else {
					int pull = (int) (ev.getY() - startY) / RATIO;
					setHeadState(pull <= 0 ? DONE : pull < headHeight ? PULL : RELEASE);
					if (pull > 0) {
						headView.setPadding(0, Math.min(pull, headHeight * 2) - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (headState == RELEASE) {
					setHeadState(REFRESHING);
					headListener.onRefresh();
				} else {
					setHeadState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadState(int state) {
		headState = state;
		headArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		headArrow.setRotation(state == RELEASE ? 180 : 0);
		headLoading.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headTips.setText(state == RELEASE ? "松开即可刷新" : state == REFRESHING ? "正在刷新..." : "下拉可以刷新");
		if (state == DONE || state == REFRESHING) {
			headView.setPadding(0, state == DONE ? -headHeight : 0, 0, 0);
		}
	}

	private void updateFoot() {
		footContent.setVisibility(footListener == null ? View.GONE : View.VISIBLE);
		footLoading.setVisibility(footLoadingNow ? View.VISIBLE : View.GONE);
		footTips.setText(!footContinuable ? "没有更多了" : footLoadingNow ? "正在加载..." : "上拉加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时底部可见: 加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& footListener != null && footContinuable && !footLoadingNow) {
			footLoadingNow = true;
			updateFoot();
			footListener.nextLoad(++page);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
