/*
 * Turns each admin-channel socket message into an OrderTaskBean, applies it to the local O2O order
 * table according to its category, and forwards it to the listeners registered under
 * AdminDispatchActivity. Every category reaches those listeners; isExies carries the insert's
 * result for new orders and stays false otherwise. Any parse or database exception is caught and
 * printed, so a bad message reaches no listener.
 */
package com.jd.mrd.delivery.message.biz;

import android.app.Service;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.OrderTaskBean;
import com.jd.mrd.delivery.util.SharePreUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 *         功能：O2O管理员订单通知消息接收. O2OOrderMessageHandle's twin for admins: the orders are
 *         stored under "admin-" + the user's name, and go to the listeners of AdminDispatchActivity.
 */
public class O2OAdminMessageHandle implements IMessageHandle {

	private static final String MODE_ACTION = "AdminDispatchActivity";

	private JDSendApp application = null;

	private DBo2oOp dbo2oOP;

	public O2OAdminMessageHandle(final JDSendApp application) {
		this.application = application;
		dbo2oOP = new DBo2oOp();
	}

	/**
	 * Same shape as O2OOrderMessageHandle: {"socketCategory":n,"message":"<order json>"}. 42 stores a
	 * new order to dispatch; 33/34 delete by waybill code, 50/51 by delivery id.
	 */
	@Override
	public void messageHandle(final String strMessage, final ArrayList<MessageListener> listeners) {
		try {
			final JSONObject msgJson = new JSONObject(strMessage);
			final OrderTaskBean orderBean = new Gson().fromJson(msgJson.getString("message"), OrderTaskBean.class);
			// Each order starts at local status 0 and is tagged with its category and owner before
			// any database call; the "admin-" prefix keeps these rows apart by owner.
			orderBean.setLocalStatus(0);
			orderBean.setSocketCategory(msgJson.getInt("socketCategory"));
			orderBean.setAppertain("admin-" + application.getUserInfo().getName());
			boolean isExies = false;
			int category = orderBean.getSocketCategory();
			if (category == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ASSIGNING_ORDER.getType()) {
				// The vibration and spoken alert fire only when the insert returns false.
				isExies = dbo2oOP.insertO2OOrder(orderBean);
				// Switch on: alert wherever the app is; off: AdminDispatchActivity alerts while it is open.
				if (!isExies && SharePreUtil.getBooleanToSharePreference("O2O_SETTING_SWITCH", true)) {
					((Vibrator) application.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(200);
					application.getTextToSpeech().toSpeech("您有新到未分配订单");
				}
			} else if (category == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType()
					|| category == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType()) {
				dbo2oOP.deleteO2OOrder(orderBean.getWaybillCode());
			} else {
				// Every other category, not only 50 and 51, lands here and deletes by delivery id.
				dbo2oOP.deleteO2OOrder(orderBean.getDeliveryId());
			}
			for (final MessageListener listener : listeners) {
				// The match is exact and case-sensitive, so listeners registered under any other
				// mode get nothing.
				if (MODE_ACTION.equals(listener.getModeAction())) {
					listener.getListener().receiver(orderBean, isExies);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
