/*
 * Base class for fragments that must leave the account when it is rejected. From onCreate to
 * onDestroy it listens for three account broadcasts, which reach it only from senders holding the
 * account permission. A kick-out shows an ExitDialog. A failed session or permission check shows a
 * toast, releases the MessageClient, removes the saved password, opens LoginActivity and finishes
 * the host activity. It also keeps the attached activity for subclasses through getCurrActivity
 * and hooks crash reporting and analytics to it.
 */
package com.jd.mrd.delivery.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.page.LoginActivity;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.ExitDialog;
import com.jd.mrd.security.sdk.ExceptionKit;

public abstract class BaseFragment extends Fragment {
	private Activity activity;
	private LayoutInflater inflater = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored so that the receiver and onDestroy use the activity this fragment was attached
		// to.
		this.activity = activity;
	}
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so activity is already set by the time the receiver can
		// fire.
		registerReceiver();
		inflater=getActivity().getLayoutInflater();
		if (activity!=null)
		{
			//捕获异常日志
			ExceptionKit.setActivity(activity, ClientConfig.isReportCrashToServer);
			//数据分析SDK
			MobJaAgent.onError(activity);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}
	private final void registerReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ActionId.ACTION_KICK_OUT);
		intentFilter.addAction(ActionId.ACTION_SESSION_FAIL);
		intentFilter.addAction(ActionId.ACTION_permission_FAIL);
		// Only broadcasters holding this permission reach the receiver, and the null handler makes
		// onReceive run on the main thread.
		getActivity().registerReceiver(receiver, intentFilter, "com.jd.mrd.delivery.permission.ACCOUNT", null);
	}
	private final void unRegisterReceiver(){
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// the empty catch absorbs.
		if ((activity!=null)&&(receiver!=null))
		{
			try {
				activity.unregisterReceiver(receiver);
			} catch (Exception e) {
			}	
		}	

	}
	public Activity getCurrActivity(){
		return activity;
	}
	/**
	 * Created together with the fragment, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver receiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context content, final Intent intent) {
			try {				
				String action = intent.getAction();
				// An intent without an action makes action null, so equals throws and the outer
				// catch swallows it.
				if (action.equals(ActionId.ACTION_KICK_OUT)) {
					//被踢出登录，弹出提示框
					ExitDialog alert = new ExitDialog(activity,R.style.dialog_style);
					alert.show();

				} else if (action.equals(ActionId.ACTION_SESSION_FAIL)) {
					//会话失效，清除跳回登陆界面
					CommonUtil.showToast(activity, "会话失效,请重新登陆");
					//释放网络通信资源
					MessageClient messageClient=MessageClient.getInstance(null, null, null);
					messageClient.release();
					SharePreUtil.getLoginRemeberSharedPreferences().edit().remove("password").commit();
					Intent intentLogin = new Intent(activity, LoginActivity.class);
					startActivity(intentLogin);
					activity.finish();
				}else if (action.equals(ActionId.ACTION_permission_FAIL)) {
					//权限接口校验失败
					CommonUtil.showToast(getActivity(), "权限校验失败,请重新登陆");
					SharePreUtil.getLoginRemeberSharedPreferences().edit().remove("password").commit();
					// Unlike the session branch, this branch also broadcasts closeMainPage before
					// opening LoginActivity, and it releases the client only after starting that
					// activity.
					Intent intentClose =new Intent("com.jd.mrd.delivery.closeMainPage");
					activity.sendBroadcast(intentClose);
					Intent intentLogin = new Intent(activity, LoginActivity.class);
					startActivity(intentLogin);
					//释放网络通信资源
					MessageClient messageClient=MessageClient.getInstance(null, null, null);
					messageClient.release();
					activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};


}
