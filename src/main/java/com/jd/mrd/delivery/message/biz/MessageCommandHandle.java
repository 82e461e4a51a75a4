/*
 * Handles the server's release command: it ignores the message body and the listeners, releases
 * the shared MessageClient socket, and broadcasts ACTION_KICK_OUT.
 */
package com.jd.mrd.delivery.message.biz;

import android.content.Intent;

import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.entity.MessageListener;

import java.util.ArrayList;

/**
 * 服务端发过来的命令
 *
 */
public class MessageCommandHandle implements IMessageHandle {
	private JDSendApp application = null;
	
	public MessageCommandHandle(JDSendApp application){
		this.application = application;
	}
	

	@Override
	public void messageHandle(String message,
			ArrayList<MessageListener> listenerList) {
		// Gets the client with no callback and no package name; only release is called on it.
		MessageClient messageClent = MessageClient.getInstance(application,null,null);
		//通知socket释放
		messageClent.release();
		//通知activity
		Intent intent = new Intent(ActionId.ACTION_KICK_OUT);
		application.sendBroadcast(intent);
	}

}
