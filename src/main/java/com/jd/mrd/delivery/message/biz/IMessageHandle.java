package com.jd.mrd.delivery.message.biz;

import com.jd.mrd.delivery.entity.MessageListener;

import java.util.ArrayList;

/**
 * 消息解析接口
 *
 */
public interface IMessageHandle {
	/**
	 * 消息处理
	 * @param message 来自服务端的消息
	 */
	public void messageHandle(String message,
			ArrayList<MessageListener> listenerList);
}
