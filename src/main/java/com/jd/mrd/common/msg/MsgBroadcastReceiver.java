/*
 * Handles the heartbeat broadcast. When an intent with action MSG_HREAT_INTENT_KEY arrives, it
 * reads the stored user, device and package ids from MessageCommonDatabaseHelper. If the user and
 * device ids are both present and MessageClient.blnAlarmExcute is set, it queues a task on a
 * background pool. That task marks MessageClient.isAlarmRun and copies the ids onto the
 * MessageClient instance. It also fills in the client's callback from MsgBaseAlication when the
 * client has none, then calls nioClientHreat. Any other action is ignored.
 */
package com.jd.mrd.common.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * <p>
 * 
 * @类名 MsgBroadcastReceiver
 * 
 * @包名 com.jd.mrd.common.msg
 * 
 * @概述 ·心跳广播接受器
 *     <p>
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    public static final String MSG_HREAT_INTENT_KEY = "msg_hreat_intent_key";

    /**
     * 日志显示TAG
     */
    private static final String TAG = "MsgBroadcastReceiver";

    /**
     * Static, so every receiver instance shares the same two threads; onReceive only queues the
     * task and returns, which keeps the network heartbeat off the thread that delivers the
     * broadcast.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MSG_HREAT_INTENT_KEY.equals(intent.getAction())) {
            JDLog.v(TAG, "|msg=MsgBroadcastReceiver nio hreat is running..." + System.currentTimeMillis());
            Map<String, String> userMap = MessageCommonDatabaseHelper.queryCurrentUserId();
            final String registerId = userMap.get("user_id");
            final String deviceId = userMap.get("device_id");
            // package_id is passed on but not checked; only user_id and device_id must be
            // non-empty.
            final String packageId = userMap.get("package_id");
            //当启动状态时心跳执行，当关闭时不再执行后面的逻辑
            if (!StringUtil.isEmpty(registerId)
                    && !StringUtil.isEmpty(deviceId)
                    && MessageClient.blnAlarmExcute) {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //保持心跳线程执行状态
                            MessageClient.isAlarmRun = true;
                            MessageClient messageClient = MessageClient.getInstance(null, null, null);
                            if (messageClient != null) {
                                messageClient.setRegisterId(registerId);
                                messageClient.setDeviceId(deviceId);
                                messageClient.setRegisterAppId(packageId);
                                // The callback is set only when missing, so a callback already on
                                // the client is kept.
                                if (messageClient.getiCallBack() == null) {
                                    messageClient.setiCallBack(MsgBaseAlication.getICallBack());
                                    JDLog.v(TAG, "icallback is null...MsgBaseAlication.getICallBack() is "
                                            + (MsgBaseAlication.getICallBack() == null ? "null" : "not null"));
                                }
                                messageClient.nioClientHreat();
                            }
                        } catch (Exception e) {
                            JDLog.e(TAG, "|msg=onReceive error " + e.getMessage());
                        }
                    }
                });
            } else {
            	JDLog.v(TAG, "|msg=MsgBroadcastReceiver onReceive continue...");
            }
        }

    }

}
