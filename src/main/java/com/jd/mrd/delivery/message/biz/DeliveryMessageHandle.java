/*
 * Handles a chat message, either one-to-one or group: it parses the body, stores it once, and
 * forwards it to the chat listeners. filterMessage removes duplicates by checking the uuid against
 * the message database. For a new message it records the sender, the message and, for group
 * messages, the group, all owned by the current user. Listeners are notified only when the message
 * is new, and each notification runs on the application's handler.
 */
package com.jd.mrd.delivery.message.biz;

import android.text.TextUtils;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.database.DBFriendOp;
import com.jd.mrd.delivery.database.DBMessageOp;
import com.jd.mrd.delivery.entity.FriendBean;
import com.jd.mrd.delivery.entity.MessageBodyBean;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.UserInfoBean;

import java.util.ArrayList;

/**
 * 配送员单聊消息处理
 *
 */
public class DeliveryMessageHandle implements IMessageHandle{
	private final String TAG = "DeliveryMessageHandle";
	private JDSendApp application = null;
	private DBMessageOp dbMessageOp;
	private DBFriendOp dbFriendOp;

	public DeliveryMessageHandle(JDSendApp application){
		this.application = application;
		this.dbMessageOp = new DBMessageOp();
		this.dbFriendOp = new DBFriendOp();
	}

	@Override
	public void  messageHandle(String message,
			ArrayList<MessageListener> listenerList) {
		JDLog.v(TAG, "messageHandle() message = " + message);
		try {
			MessageBodyBean messageBody = MessageBodyBean.toBean(message);
			if(messageBody == null){
				JDLog.e(TAG, "messageHandle()-->MessageBodyBean.toBean(message) message = " + message);
				return;
			}
			// Fills in the owner when the sender carries none; for new messages, filterMessage
			// later overwrites it with the current user's name.
			if(TextUtils.isEmpty(messageBody.getSender().getAppertain()))
				messageBody.getSender().setAppertain(application.getUserInfo().getName());
			if (!filterMessage(messageBody, application.getUserInfo())) {
				// This flag is false for the first listener served and true for every later one,
				// so a screen can tell whether another listener already received the message.
				// Example: listeners with regId empty, "A" and "B", and sendId "A", receive false,
				// true, and nothing.
				boolean isHandler = false;
				for (MessageListener messageListener : listenerList) {// 循环遍历消息监听器
					String regId = messageListener.getRegId();
					String sendId;
					// For group messages (receiverType 1) the conversation id is the group id;
					// otherwise it is the sender's id.
					if (messageBody.getReceiverType()==1){
						sendId = messageBody.getReceiverId();
					} else {
						sendId = messageBody.getSender().getId();
					}
					if (messageListener.getType() == 0) {
						// Only type-0 listeners are considered; an empty regId accepts every
						// conversation, otherwise only the matching conversation is delivered.
						if (TextUtils.isEmpty(regId) || regId.equals(sendId)) {// 判断当前页面会话id
							execute(messageListener, messageBody, isHandler);
							isHandler = true;
						}
					}
				}
				JDLog.i(TAG,"socket message receiver success. content = " + message);
			} else {
				JDLog.e(TAG, "HandlerMessage()-->message exist!");
			}
		} catch (Exception e) {
			JDLog.e(TAG, "MessageInteraction-->HandlerMessage() error = " + e.getMessage());
		}
	}

	private void execute(final MessageListener messageListener,
			final MessageBodyBean messageBody, final boolean isHandler) {
		// Listener callbacks are posted to the application's handler rather than run on the socket
		// callback's thread.
		application.getHandler().post(new Runnable() {
			@Override
			public void run() {
				messageListener.getListener().receiver(messageBody, isHandler);
			}
		});
	}

	private boolean filterMessage(MessageBodyBean messageBody, UserInfoBean userInfo) {
		// Returns true, meaning skip, when the user, the message or the uuid is missing, or when
		// the uuid is already stored; otherwise it writes the records and returns false.
		boolean exit = true;
		if (userInfo != null && messageBody != null && !TextUtils.isEmpty(messageBody.getUuid())) {
			long count = dbMessageOp.queryMessageByUuid(messageBody);
			if (count <= 0) {// 消息不存在
				messageBody.getSender().setAppertain(userInfo.getName());
				dbFriendOp.updateFriend(messageBody.getSender());

				messageBody.setAppertain(userInfo.getName());
				dbMessageOp.insertMessage(messageBody);

				// 添加群组记录
				if (messageBody.getReceiverType()==1){
					FriendBean groupBean = new FriendBean();
					groupBean.setId(messageBody.getReceiverId());
					groupBean.setNickname(messageBody.getReceiverName());
					groupBean.setType(1);
					groupBean.setAppertain(userInfo.getName());
					dbFriendOp.updateFriend(groupBean);
				}
				exit = false;
			} else {
				exit = true;
			}
		}
		return exit;
	}

}
