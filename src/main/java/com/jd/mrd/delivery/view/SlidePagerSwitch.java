/*
 * Builds one equal-width tab per title into titleLayout, lets the listener fill each one in, and
 * moves cursorView under the selected tab. Tab and cursor widths come from the screen width, so
 * the cursor lines up only when titleLayout spans the screen.
 */
package com.jd.mrd.delivery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * ViewPager 上方的标签条: 每个标题一个等宽的标签 (由 itemLayoutRes 生成), 选中的标签下方显示滑块。
 * 标签条占满屏幕宽度。
 */
public class SlidePagerSwitch {

	public interface SelectListener {
		/** 标签生成后调用, 由调用方填写标题、设置点击 */
		void generateView(View view, String title, int index, SlidePagerSwitch slidePagerSwitch);

		/** 选中某个标签时调用 */
		void selectToItem(View view);
	}

	private final View[] items;
	private final View cursorView;
	private final SelectListener listener;
	private final int itemWidth;

	public SlidePagerSwitch(Context ctx, int itemLayoutRes, String[] titles, LinearLayout titleLayout,
			View cursorView, SelectListener listener) {
		this.cursorView = cursorView;
		this.listener = listener;
		items = new View[titles.length];
		// Example: 1080 px and three titles give 360. An empty titles array throws
		// ArithmeticException here.
		itemWidth = ctx.getResources().getDisplayMetrics().widthPixels / titles.length;
		LayoutInflater inflater = LayoutInflater.from(ctx);
		for (int i = 0; i < titles.length; i++) {
			items[i] = inflater.inflate(itemLayoutRes, titleLayout, false);
			titleLayout.addView(items[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			// Runs inside the constructor, so the later items are still null, and getViewTips on
			// them throws.
			listener.generateView(items[i], titles[i], i, this);
		}
		cursorView.getLayoutParams().width = itemWidth;
		cursorView.requestLayout();
	}

	/** 滑块移到第 index 个标签下方 */
	public void select(int index) {
		// Index 2 with itemWidth 360 slides the cursor to 720 over 200 ms.
		cursorView.animate().translationX(index * itemWidth).setDuration(200);
		listener.selectToItem(items[index]);
	}

	public View getViewTips(int index, int viewId) {
		return items[index].findViewById(viewId);
	}
}
