/*
 * Confirmation dialog on quit_sure_layout. Tapping quitSureTVTitle posts empty message 10 to the
 * handler, which must not be null, and then closes the dialog. Tapping cancelTVTitle only closes
 * it.
 */
package com.jd.mrd.delivery.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.jd.mrd.delivery.R;

/**
 * 确认退出登录: 确认后向 handler 发送消息 10。
 */
public class QuitSureDialog extends Dialog {

	public QuitSureDialog(Activity act, int theme, final Handler handler) {
		super(act, theme);
		setContentView(R.layout.quit_sure_layout);
		findViewById(R.id.quitSureTVTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(10);
				dismiss();
			}
		});
		findViewById(R.id.cancelTVTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
