/*
 * Stores an incoming touch order and announces it. The outer JSON's nested "message" string
 * becomes a TouchReceiveMsg, whose setters run on the caller's thread. A new thread then writes
 * the order contact, adds an upload task for waybillSign "2" orders, and broadcasts
 * ACTION_TOUCH_RECEIVED. messageHandle returns before any of the database work is done.
 */
package com.jd.mrd.delivery.message.biz;

import android.content.Intent;

import com.google.gson.Gson;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.TouchReceiveMsg;
import com.jd.mrd.delivery.entity.UploadTaskBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：接收触单
 */
public class TouchReceiverHandle implements IMessageHandle {

    /**
     * JDLog: TAG
     */
    private static final String TAG = "TouchReceiverHandle";

    /**
     * JDSendApp: application
     */
    private JDSendApp application = null;

    private DBOrderContactOp dbOp;
    private DBUploadTaskOp dbUpload;
    /**
     * One Gson per handler, reused for each message.
     */
    private Gson gson = new Gson();

    /**
     * Construct function
     *
     * @param application
     */
    public TouchReceiverHandle(final JDSendApp application) {
        super();
        this.application = application;
        dbOp = new DBOrderContactOp(application);
        dbUpload = new DBUploadTaskOp(application);
    }

    @Override
    public void messageHandle(final String message, final ArrayList<MessageListener> listenerList) {
        JDLog.v(TAG, "messageHandle() message = " + message);
        storeMessage(message);
    }

    private void storeMessage(final String message) {
        try {
            final JSONObject msgJson = new JSONObject(message);
            final String msgOpBean = msgJson.getString("message");
            final TouchReceiveMsg touchBean = gson.fromJson(msgOpBean, TouchReceiveMsg.class);
            // The three setters run before the thread starts, so they have completed before the
            // insert uses the bean.
            touchBean.setPinyin();
            touchBean.setFinalFourDeliveryId();
            touchBean.setSecretAddress();
            // The catch blocks below cover only parsing and starting the thread. Exceptions thrown
            // inside run() happen on the new thread and are not caught here.
            new Thread() {

                @Override
                public void run() {
                    // One message at a time (each has its own handler), so a repeated message
                    // finds the rows that the first one stored.
                    synchronized (TouchReceiverHandle.class) {
                        // The class-wide lock serializes this block across every instance and
                        // thread, so the lookup-then-insert below cannot interleave with another
                        // message's.
                        dbOp.insertOrderContact(touchBean);
                        // waybillSign 为 "2" 时，若尚无该运单的上传任务则新建一条
                        if (touchBean.getWaybillSign().equals("2")) {
                            UploadTaskBean uploadTaskBean = new UploadTaskBean();
                            uploadTaskBean.setWaybillCode(touchBean.getWaybillCode());
                            uploadTaskBean.setStatus(-1);
                            UploadTaskBean resultTask = dbUpload.searchUploadTaskByWaybillCode(touchBean.getWaybillCode());
                            // A null or an empty waybill code in the lookup result both count as
                            // no existing task.
                            if (resultTask.getWaybillCode() == null || "".equals(resultTask.getWaybillCode())) {
                                dbUpload.insertOrderContact(uploadTaskBean);
                            }
                        }
                    }
                    // Sent after the lock is released, with a count extra of 0, whether or not
                    // waybillSign was "2".
                    Intent intent = new Intent(ActionId.ACTION_TOUCH_RECEIVED);
                    intent.putExtra("count", 0);
                    application.sendBroadcast(intent);
                };

            }.start();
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
