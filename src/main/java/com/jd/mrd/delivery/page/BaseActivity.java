/*
 * Base for the app's screens, holding lifecycle behaviour they share. onCreate sets up crash
 * reporting and registers a receiver for kick-out, session-failure and permission-failure
 * broadcasts, and onDestroy unregisters it. On a session or permission failure, each open screen
 * except LoginActivity sends the close-main-page broadcast, opens login, releases the
 * MessageClient and finishes. parserError gives subclasses the same re-login handling for response
 * code 400.
 */
package com.jd.mrd.delivery.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.ExitDialog;
import com.jd.mrd.security.sdk.ExceptionKit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base类
 * 
 */
public class BaseActivity extends Activity {

	private LayoutInflater inflater = null;

	/**
	 * 处理踢出、会话失效、权限校验失败广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// A kick-out only shows ExitDialog; this screen is not finished here.
			if (action.equals(ActionId.ACTION_KICK_OUT)) {

				ExitDialog alert = new ExitDialog(BaseActivity.this,
						R.style.dialog_style);
				alert.show();

			}
			else if (action.equals(ActionId.ACTION_SESSION_FAIL)) {// 会话失效
				CommonUtil.showToast(BaseActivity.this,"会话失效,请重新登陆");
				
				// Login itself stays open, so a failure broadcast does not close the screen the
				// user is sent to.
				if (!(BaseActivity.this instanceof LoginActivity)) {

					Intent intentClose = new Intent(
							"com.jd.mrd.delivery.closeMainPage");
					sendBroadcast(intentClose);

					Intent intentM = new Intent(BaseActivity.this,
							LoginActivity.class);
					startActivity(intentM);

					// 释放消息客户端
					MessageClient client = MessageClient.getInstance(null, null, null);
					client.release();
					
					finish();
				}
			}
			else if (action.equals(ActionId.ACTION_permission_FAIL)) {// 权限校验失败
				CommonUtil.showToast(BaseActivity.this, "权限校验失败,请重新登陆");
				
				if (!(BaseActivity.this instanceof LoginActivity)) {
					
					Intent intentClose = new Intent(
							"com.jd.mrd.delivery.closeMainPage");
					sendBroadcast(intentClose);
					
					Intent intentM = new Intent(BaseActivity.this,
							LoginActivity.class);
					startActivity(intentM);
					
					// 释放消息客户端
					MessageClient client = MessageClient.getInstance(null, null, null);
					client.release();
					
					finish();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExceptionKit.setActivity(this,
				ClientConfig.isReportCrashToServer);
		registerReceiver();
		inflater = this.getLayoutInflater();
		MobJaAgent.onError(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobJaAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobJaAgent.onResume(this);
	}

	private final void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ActionId.ACTION_KICK_OUT);
		intentFilter.addAction(ActionId.ACTION_SESSION_FAIL);
		intentFilter.addAction(ActionId.ACTION_permission_FAIL);
		// The permission argument means only senders holding that permission can deliver these
		// broadcasts to the receiver.
		registerReceiver(receiver, intentFilter, "com.jd.mrd.delivery.permission.ACCOUNT", null);
	}

	private final void unRegisterReceiver() {
		if (receiver != null) {
			try {
				// Exceptions are swallowed, so an unregister after a failed or missing
				// registration does not crash onDestroy.
				unregisterReceiver(receiver);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns true only when "code" is 400, after opening login and finishing this screen; callers
	 * should then stop handling the response. A missing or non-integer "code" throws
	 * JSONException, which is caught, and the method returns false.
	 */
	public boolean parserError(JSONObject data) {
		try {
			int ret = data.getInt("code");

			// 400 表示需要重新登录
			if (ret == 400) {
				CommonUtil.showToast(this, "会话失效,请重新登陆");
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
				finish();
				return true;
			}

		} catch (JSONException e) {

			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
