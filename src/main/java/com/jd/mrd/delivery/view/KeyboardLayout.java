package com.jd.mrd.delivery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘显示/隐藏的根布局 (所在 Activity 需 adjustResize): 高度变小报 -3 (键盘显示), 恢复报 -2 (键盘隐藏)。
 */
public class KeyboardLayout extends LinearLayout {

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener listener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && oldh != 0 && w == oldw && h != oldh) {
			listener.onKeyBoardStateChange(h < oldh ? -3 : -2);
		}
	}
}
