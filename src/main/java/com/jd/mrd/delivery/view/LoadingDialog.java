package com.jd.mrd.delivery.view;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.Dialog;
import android.view.animation.AnimationUtils;

import com.jd.mrd.delivery.R;

/**
 * 加载中对话框: 每个 Activity 至多一个; 重复 show 只显示一个, 没有显示时 dismiss 无作用。
 */
public class LoadingDialog extends Dialog {
	private static final Map<Activity, LoadingDialog> dialogs = new WeakHashMap<Activity, LoadingDialog>();

	private LoadingDialog(Activity act) {
		super(act, R.style.dialog_style);
		setContentView(R.layout.loading);
		setCanceledOnTouchOutside(false);
	}

	public static void show(Activity act) {
		if (act == null || act.isFinishing()) {
			return;
		}
		LoadingDialog dialog = dialogs.get(act);
		if (dialog == null) {
			dialog = new LoadingDialog(act);
			dialogs.put(act, dialog);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.findViewById(R.id.imgLoadAni).startAnimation(AnimationUtils.loadAnimation(act, R.anim.loading_whole));
		}
	}

	public static void dismiss(Activity act) {
		LoadingDialog dialog = dialogs.get(act);
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已随 Activity 销毁
			}
		}
	}
}
