/*
 * Turns a pushed notice message into a system notification whose tap opens the app. messageHandle
 * checks that the text parses as JSON, then builds a notification with sound that clears when
 * tapped. It picks the target screen from the activity in front and posts the notification under a
 * fixed id; any exception is printed and nothing is posted.
 */
package com.jd.mrd.delivery.message.biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.page.MainFragActivity;
import com.jd.mrd.delivery.page.PasswordMainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 功能：消息处理类(通知消息)
 * 
 */
public class NoticeMessageHandle implements IMessageHandle {
	
	/**
	 * JDLog: TAG
	 */
	private static final String TAG = "NoticeMessageHandle";
	/**
	 * JDSendApp: application
	 */
	private JDSendApp application=null;

	public NoticeMessageHandle(final JDSendApp application) {
		super();
		this.application = application;
	}

	/**
	 * 消息处理入口
	 */
	@Override
	public void messageHandle(final String message, final ArrayList<MessageListener> listenerList) {
		JDLog.v(TAG, "messageHandle() message = "+message);
		try {
			// 校验消息是否为合法 JSON
			new JSONObject(message);
			final NotificationManager mNotificationManager = (NotificationManager)JDSendApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			final Notification notification = new Notification(R.drawable.ic_launcher,
					"京牛", System.currentTimeMillis());
			notification.defaults=Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			final CharSequence contentTitle = "您有一条新的消息，请查收！";
			final CharSequence contentText = "详情点击进入";
			Intent notificationIntent;
			// Compares the running activity's name against an exact string. Only when the password
			// screen is in front does the tap lead back to it rather than to MainFragActivity.
			if (!CommonUtils.getRunningActivityName(this.application).equals(".page.PasswordMainActivity")) {
				notificationIntent = new Intent(JDSendApp.getInstance(), MainFragActivity.class);
			}else{
				notificationIntent = new Intent(JDSendApp.getInstance(), PasswordMainActivity.class);
			}
			notificationIntent.putExtra("message",true);
			// Uptime in milliseconds, cast to int, is the request code, so 123456 ms gives code
			// 123456. Successive posts therefore get separate PendingIntents.
			final PendingIntent contentIntent = PendingIntent.getActivity(JDSendApp
					.getInstance(), (int) SystemClock.uptimeMillis(),
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(JDSendApp.getInstance(), contentTitle,
					contentText, contentIntent);
			// Reusing id 10088 makes a newer notice replace the one already shown instead of
			// stacking. The reply handler posts under a different id.
			mNotificationManager.notify(10088, notification);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the application
	 */
	public JDSendApp getApplication() {
		return application;
	}
	
}
