/*
 * Marks a touch order as reached. The nested "message" string of the pushed JSON becomes a
 * TouchOpBean, its status is set to 2 and written through DBOrderContactOp, and then
 * ACTION_TOUCH_REACHED is broadcast. Any parse or database exception is printed and no broadcast
 * is sent.
 */
package com.jd.mrd.delivery.message.biz;

import android.content.Intent;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.TouchOpBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchReachHandle implements IMessageHandle {

	/**
	 * JDLog: TAG
	 */
	private static final String TAG = "TouchReachHandle";
	/**
	 * JDSendApp: application
	 */
	private JDSendApp application = null;

	private DBOrderContactOp dbOp;

	/**
	 * Construct function
	 * 
	 * @param application
	 */
	public TouchReachHandle(final JDSendApp application) {
		super();
		this.application = application;
		dbOp = new DBOrderContactOp(application);
	}

	@Override
	public void messageHandle(final String message, final ArrayList<MessageListener> listenerList) {
		JDLog.v(TAG, "messageHandle() message = " + message);
		try {
			final JSONObject msgJson = new JSONObject(message);
			final String msgOpBean = msgJson.getString("message");
			TouchOpBean touchOpBean = JSONHelper.parseObject(msgOpBean, TouchOpBean.class);
			// The reach handler writes 2 and the refuse handler writes 1 through the same
			// updateOrderStatus call.
			touchOpBean.setOrderStatus(2);
			dbOp.updateOrderStatus(touchOpBean);
			// The broadcast carries no extras and goes out only after the update has returned.
			Intent intent = new Intent(ActionId.ACTION_TOUCH_REACHED);
			application.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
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
