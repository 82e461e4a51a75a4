package com.jd.mrd.delivery.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.page.LoginActivity;

/**
 * 被踢出登录的提示框: 确定后回到登录页 (同 BaseActivity 会话失效时的处理)。
 */
public class ExitDialog extends Dialog {

	public ExitDialog(final Activity act, int theme) {
		super(act, theme);
		setContentView(R.layout.exit_layout);
		setCancelable(false);
		findViewById(R.id.exit_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (!(act instanceof LoginActivity)) {
					act.sendBroadcast(new Intent("com.jd.mrd.delivery.closeMainPage"));
					act.startActivity(new Intent(act, LoginActivity.class));
					// 释放消息客户端
					MessageClient.getInstance(null, null, null).release();
					act.finish();
				}
			}
		});
	}
}
