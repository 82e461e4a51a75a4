/*
 * Connects the app to the push message socket and routes each incoming message to the registered
 * listeners. The constructor gets the MessageClient with a callback. That callback asks
 * MessageHandleFactory for a handler based on the raw message, extracts the jsonData field, and
 * passes it to the handler together with the shared listener list. Because listeners are added and
 * removed through this class, a handler sees the list as it stands when the message arrives.
 * registerAsync stores the registration id and forwards it to the client only if one was created.
 */
package com.jd.mrd.delivery.message;

import android.app.AlarmManager;

import com.jd.mrd.common.msg.ICallBack;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.message.biz.IMessageHandle;
import com.jd.mrd.delivery.message.biz.MessageHandleFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收消息
 * 
 *
 */
public class MessageReceiver {
	private final String TAG = "MessageReceiver";
	/**
	 * Shared with every handler call; null listeners are never added to it.
	 */
	private ArrayList<MessageListener> listenerList = null; // 消息监听
	private JDSendApp application = null;
	private MessageClient messageClent = null;
	private String registerId;// 注册Id


	/**
	 * 初始化监听消息回调
	 */
	public MessageReceiver(final JDSendApp application,AlarmManager alarmManager) {
		listenerList = new ArrayList<MessageListener>(); // 消息监听
		// Any failure here leaves messageClent null, and registerAsync then only stores the id.
		try {
			messageClent = MessageClient.getInstance(application,
					new ICallBack() {
						@Override
						public void read(String msg) {
							JDLog.i(TAG, "iCallBack msg == " + msg);
							IMessageHandle messageHandle = MessageHandleFactory
									.createHandle(msg, application);
							JSONObject jsonobject;
							try {
								jsonobject = new JSONObject(msg);
								// getString throws JSONException when jsonData is missing; that
								// exception is logged and the message is dropped.
								String jsonData = jsonobject
										.getString("jsonData");
								// A socketCategory with no matching handler yields null here, and
								// the resulting exception lands in the general catch below.
								messageHandle.messageHandle(jsonData,
										listenerList);
							} catch (JSONException e) {
								JDLog.e(TAG, "messageHandle msg = " + msg);
							} catch(Exception e){
								e.printStackTrace();
							}
						}
					},  application.getDeviceInfoMap().get("packageName"));
			messageClent.setDeviceId(StatisticsReportUtil.readDeviceUUID());
			messageClent.setAlarm(alarmManager);
		} catch (Exception e) {
			JDLog.e(TAG, "MessageReceiver error " + e.getMessage());
		}
	}
	
	/**
	 * 获取application
	 * @return
	 */
	public JDSendApp getApplication(){
		return application;
	}
	
	/**
	 * 设置application
	 * @param application
	 */
	public void setApplication(JDSendApp application){
		this.application = application;
	}

	/**
	 * 添加消息监听器
	 * @param listener
	 */
	public void addMessageListener(MessageListener listener) {
		if (listener != null) {
			listenerList.add(listener);
		}
	}

	/**
	 * 移除消息监听器
	 * @param listener
	 */
	public void removceMessageListener(MessageListener listener) {
		if (listener != null) {
			listenerList.remove(listener);
		}
	}
	
	/**
	 * 接口注册此设备的socket通信
	 */
	public void registerAsync(String regId){
		this.registerId = regId;
		if(messageClent != null){
			messageClent.registerAsync(regId);
		}
	}

	public String getRegisterId() {
		return registerId;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}


	/**
	 * 消息监听接口
	 *
	 */
	public interface IMessageListener {
		/**
		 * 接受到消息
		 */
		public void receiver(Object object, boolean isHandler);
	}


}
