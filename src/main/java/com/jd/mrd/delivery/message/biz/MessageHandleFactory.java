/*
 * Chooses the IMessageHandle for a raw socket message by its integer socketCategory field,
 * compared with MessageHandleTypeEnum values. Each call builds a new handler for the given
 * application. It returns null when the JSON cannot be parsed, when socketCategory is missing, or
 * when the category has no branch, such as group chat (20), so callers must expect null.
 */
package com.jd.mrd.delivery.message.biz;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandleFactory {
	private final static String TAG = "MessageHandleFactory";

	/**
	 * 消息处理工厂
	 * 
	 */
	public static IMessageHandle createHandle(String msg, JDSendApp application) {
		JSONObject jsonobject;
		IMessageHandle messageHandle = null;
		try {
			jsonobject = new JSONObject(msg);
			int socketCategory = jsonobject.getInt("socketCategory");
			// Example: {"socketCategory":-10} yields MessageCommandHandle, and
			// {"socketCategory":10} yields DeliveryMessageHandle.
			if (MessageHandleTypeEnum.SOCKET_CATEGORY_COMMAND_RELEASE.getType() == socketCategory) {//服务端发来的命令
				messageHandle = new MessageCommandHandle(application);
			} else if(MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_CHAT.getType() == socketCategory){//配送员单聊即时消息
				messageHandle = new DeliveryMessageHandle(application);
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_REACH.getType() == socketCategory){//配送员妥投订单消息
				messageHandle = new TouchReachHandle(application);
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_REFUSE.getType() == socketCategory){//配送员拒收订单消息
				messageHandle = new TouchRefuseHandle(application);
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_RECEIVE.getType() == socketCategory){//配送员收货发货消息
				messageHandle = new TouchReceiverHandle(application);
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ORDER.getType() == socketCategory
					|| MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_CANCEL_ORDER.getType() == socketCategory
					|| MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ASSIGNED_ORDER.getType() == socketCategory
					|| MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_GETED_ORDER.getType() == socketCategory
					|| MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType() == socketCategory
					|| MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType() == socketCategory
					|| MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_PC_ASSIGNING_ORDER.getType() == socketCategory) {//O2O抢订单，管理员分配订单消息，订单妥投
				// Categories 33, 34, 50 and 51 depend on the current user's role: admins get
				// O2OAdminMessageHandle and others get O2OOrderMessageHandle. Example: category 50
				// for an admin goes to the admin handler. Categories 40, 41 and 43 always get
				// O2OOrderMessageHandle.
				if (MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType() == socketCategory
						|| MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType() == socketCategory
								|| MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_CANCEL_ORDER.getType() == socketCategory
								|| MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_GETED_ORDER.getType() == socketCategory) {
					// The role is read from JDSendApp.getInstance(), not from the application
					// argument.
					if(JDSendApp.getInstance().getUserInfo().isAdmin()) {
						messageHandle = new O2OAdminMessageHandle(application);
					} else {
						messageHandle = new O2OOrderMessageHandle(application);
					}
				} else {
					messageHandle = new O2OOrderMessageHandle(application);
				}
				
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ASSIGNING_ORDER.getType() == socketCategory){//O2O管理员分配订单消息
				messageHandle = new O2OAdminMessageHandle(application);
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_NOTICE_REPLY_MESSAGE.getType() == socketCategory){//回复消息通知
				messageHandle = new NoticeReplyMessageHandle(application);
			}else if(MessageHandleTypeEnum.SOCKET_CATEGORY_NOTICE_MESSAGE.getType() == socketCategory){//系统通知消息
				messageHandle = new NoticeMessageHandle(application);
			}

		} catch (JSONException e) {
			// Parse failures are logged, and the method returns null.
			JDLog.i(TAG, "createHandle msg = " + msg);
		}
		return messageHandle;
	}
}
