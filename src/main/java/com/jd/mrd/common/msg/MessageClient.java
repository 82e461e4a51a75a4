/*
 * Keeps one shared client for the long-lived NIO push connection and drives its registration and
 * keep-alive. getInstance creates the instance on the first call; on later calls it replaces only
 * the fields whose arguments are non-null. registerSync and registerAsync obtain an
 * NIOClientNative for the address chosen by ClientConfig and register the user. registerAsync also
 * saves that user in the database and schedules a repeating alarm broadcast to
 * MsgBroadcastReceiver. nioClientHreat is the keep-alive step, which runs a three-tick cycle of
 * network checks, a connection probe and reconnects. The static flags blnSendNetData and
 * blnAlarmExcute are raised by the register methods and lowered by release.
 */
package com.jd.mrd.common.msg;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jd.mrd.common.util.JDLog;

import java.io.Serializable;

/**
 * 即时通讯方法接口类，负责对外接口调用
 */
public class MessageClient implements Serializable
{
    
    private static final long serialVersionUID = -2015021000001L;
    
    private static final String TAG = "MessageClient";
    
    /**
     * 即时通讯服务单例
     */
    private static MessageClient msgClient = null;

    /**
     * 发送即时通讯数据标识
     */
    public static boolean blnSendNetData = true;

    /**
     * 闹钟执行控制
     */
    public static boolean blnAlarmExcute = true;
    
    
    /**
     * 是否闹钟已经运行
     */
    public static boolean isAlarmRun = false;
    
    /**
     * 闹钟间隔毫秒数
     */
    private static int ALARM_MILLIS = 20000;
    
    /**
     * 闹钟中NIO重链请求码
     */
    private static int MSG_REPREAT_REQUEST_CODE = 20000;
    
    /**
     * 长连接对象
     */
    private NIOClientNative tcpc = null;
    
    /**
     * 应用类 
     */
    private Application application= null;
    
    /**
     * 标识 
     */
    private String deviceId;
    
    /**
     * REGISTER_APPID
     */
    private String registerAppId = null;
    
    /**
     * REGISTER_ID
     */
    private String registerId = null;
    
    /**
     * 系统闹钟服务
     */
    private AlarmManager alarm = null;
    
    /**
     * 上次检测网络是否可用
     */
    private boolean lastNetReachable = true;
    
    /**
     * 当前检测网络是否可用
     */
    private boolean currentNetReachable = false;

    /**
     * 上一次发送心跳后回调状态
     */
    private boolean blnLastSendData = true;
    
    /**
     * 心跳次数
     */
    private int hreatCount = 0;
    
    /**
     * 心跳周期
     */
    private int hreatRate = 3;
    
    /**
     * 回调接口
     */
    private ICallBack iCallBack = null;
    
    /**
     * 私有构造函数
     * @param context
     * @param iCallBack
     * @param registerAppId
     */
    private MessageClient(Context context, ICallBack iCallBack, String registerAppId)
    {
        // The cast requires an Application instance; getInstance is the only caller and passes
        // one.
        this.application = (Application)context;
        this.iCallBack = iCallBack;
        this.registerAppId = registerAppId;
        // 初始化数据引擎
        MessageCommonDatabaseHelper.init(context);
    }
    
    /**
     * 获取实例对象
     * @param application
     * @param iCallBack
     * @param registerAppId
     * @return MessageClient
     */
    public static MessageClient getInstance(Application application, ICallBack iCallBack, String registerAppId)
    {
        
        // The first call builds the client and opens the database through the constructor. Later
        // calls keep the existing connection state and overwrite only non-null arguments, so
        // passing null leaves the previous application, callback or app id in place.
        if (msgClient == null)
        {
            // 创建对象
            msgClient = new MessageClient(application, iCallBack, registerAppId);
            // 将获取的回调接口保存到应用
            MsgBaseAlication.setICallBack(iCallBack);
        } else
        {
            // 重新设置应用
            if (application != null)
            {
                msgClient.application = application;
            }
            // 重新设置监听器
            if (iCallBack != null)
            {
                // The callback is also stored in MsgBaseAlication, so code reading it from that
                // static holder gets the same object as this client.
                msgClient.iCallBack = iCallBack;
                // 将获取的回调接口保存到应用
                MsgBaseAlication.setICallBack(iCallBack);
            }
            // 重新设置AppId
            if (registerAppId != null)
            {
                msgClient.registerAppId = registerAppId;
            }
        }
        return msgClient;
    }
    
    /**
     * 以同步请求方式连接NIO Server
     * @param userId
     * @return boolean
     */
    public boolean registerSync(String userId)
    {
        // Both flags are raised before connecting, so a client that was released earlier resumes
        // keep-alive and sending.
        registerId = userId;
        //连接成功后，开始发送心跳
        blnAlarmExcute = true;
        //连接成功后，开始发送收发即时通讯数据
        blnSendNetData = true;
        try
        {
            // NIOClientNative.getInstance receives the current ClientConfig choice, so a change to
            // isRealServer or to the local server property applies to the next connection.
            tcpc = NIOClientNative.getInstance(ClientConfig.getNIOAddress(ClientConfig.isRealServer), ClientConfig.getNIOPort(ClientConfig.isRealServer),
                registerAppId, iCallBack);
            // 给NIO设置标识
            tcpc.setDeviceId( getDeviceId());
        } catch (Exception e)
        {
            JDLog.e(TAG, "|msg=registerSync error " + e.getMessage());
        }
        // Returns the connection's own registration result for this user.
        return tcpc.registerSync(registerId);
    }
    
    /**
     * 以异步请求方式连接NIO Server
     * @param userId
     */
    public void registerAsync(String userId)
    {
        registerId = userId;
        
        //连接成功后，开始发送心跳
        blnAlarmExcute = true;
        //连接成功后，开始发送收发即时通讯数据
        blnSendNetData = true;
        
        // Values are captured into finals before the thread starts, so the background work uses
        // the user and ids as of this call even if the fields change meanwhile.
        final String tempRegisterId = registerId;
        final String tempRegisterAppId = getRegisterAppId();
        final String deviceId = getDeviceId();
        
        // 连接后保存当前用户以便重连使用
        MessageCommonDatabaseHelper.deleteUserInfo();
        // The table was cleared just before, so it holds only this user, and queryCurrentUserId
        // reads that user back as the first row.
        MessageCommonDatabaseHelper.insertUserInfo(userId, deviceId, tempRegisterAppId);

        // Connection, registration and alarm setup run on a new thread, so the caller returns at
        // once. Registration errors are logged, and the alarm is still scheduled afterwards.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    tcpc = NIOClientNative.getInstance(ClientConfig.getNIOAddress(ClientConfig.isRealServer), ClientConfig.getNIOPort(ClientConfig.isRealServer),
                        tempRegisterAppId, iCallBack);
                    // 给NIO设置标识
                    tcpc.setDeviceId( deviceId);
                    tcpc.registerSync(tempRegisterId);
                } catch (Exception e)
                {
                    JDLog.e(TAG, "|msg=registerAsync error " + e.getMessage());
                }
                // 注册定时心跳广播
                if (!isAlarmRun)
                {
                    // The alarm fires at once and then every ALARM_MILLIS (20000 ms, that is 20 s)
                    // on the elapsed-realtime clock, waking the device. It needs alarm to have
                    // been set through setAlarm beforehand.
                    long firsTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(application, MsgBroadcastReceiver.class);
                    intent.setAction(MsgBroadcastReceiver.MSG_HREAT_INTENT_KEY);
                    PendingIntent sender = PendingIntent.getBroadcast(application, MSG_REPREAT_REQUEST_CODE, intent, 0);
                    // 使用相对时间
                    alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firsTime, ALARM_MILLIS,
                        sender);
                    // isAlarmRun is static and release does not reset it, so the alarm is
                    // scheduled at most once while the flag stays true, however often
                    // registerAsync is called.
                    isAlarmRun = true;
                }
            }
        }).start();
    }
    
    /**
     * 注销服务器资源
     */
    public void release()
    {
        // 防止闹钟在发送
        blnSendNetData = false;
        //让闹钟运行结束
        blnAlarmExcute = false;
        //释放回调接口
        iCallBack = null;
        //释放申请用户信息
        MessageCommonDatabaseHelper.deleteUserInfo();
        // The flags are lowered before the connection is released, so a keep-alive tick that runs
        // during or after release returns early. The repeating alarm itself is not cancelled here.
        if (tcpc != null)
        {
            tcpc.release();
        }
    }
    
    /**
     * 同步发送消息
     * @param msg
     * @return boolean
     */
    public boolean sendMessage(String msg)
    {
        if (tcpc != null)
        {
            // Returns the connection's synchronous send result, or false when no connection has
            // been created yet.
            return tcpc.sendMsgSync(msg);
        }
        return false;
    }
    
    /**
     * nio client心跳检测
     */
    public void nioClientHreat()
    {
        // 如果手动调用终止请求
        if (!blnSendNetData)
        {
            // After release lowers the flag, each tick logs and does nothing until a register call
            // raises it again.
            JDLog.i(TAG, "|msg=nioClientHreat blnSendNetData is " + blnSendNetData);
            return;
        }
        // 设备当前没有启动此NIOClientNative服务
        if (tcpc == null)
        {
            // With no connection yet, this tick only creates one and restarts the cycle; no
            // registration happens on this tick.
            try
            {
                tcpc = NIOClientNative.getInstance(ClientConfig.getNIOAddress(ClientConfig.isRealServer), ClientConfig.getNIOPort(ClientConfig.isRealServer),
                    registerAppId, iCallBack);
            } catch (Exception e)
            {
                JDLog.e(TAG, "|msg=registerSync error " + e.getMessage());
            }
            hreatCount = 0;
            return;
        }
        try
        {
            // 如果上次发包失败,则重新连接
            if (!blnLastSendData)
            {
                // A failed probe on an earlier tick triggers a full re-registration of the stored
                // user through the shared instance. Its result decides whether the next tick
                // re-registers again.
                blnLastSendData = msgClient.registerSync(msgClient.getRegisterId());
                hreatCount = 0;
                return;
            }
            // 循环周期hreatRate次
            hreatCount = hreatCount % hreatRate;
            // 循环周期的最后一次发包
            if (hreatCount == hreatRate - 1)
            {
                // With hreatRate 3, counts 0 and 1 run the network check below, and count 2 runs
                // this probe. The count then reaches 3 and wraps to 0 on the next tick. With 20 s
                // alarms, the probe therefore runs about once a minute.
                blnLastSendData = tcpc.checkNIOClient();
                hreatCount ++;
                return;
            }
            // 判断网络是否可用
            currentNetReachable = tcpc.checkNetReachable() && tcpc.isConnectioned();
            // 如果网络当前不可以用，则记录状态
            if (!currentNetReachable)
            {
                // 更新上次网络状态
                lastNetReachable = currentNetReachable;
                // The down state is remembered, so the first tick that finds the network back
                // takes the reconnect branch.
                hreatCount++;
                return;
            }
            // 上次网络为不可用，此次可用，则重新连接
            if (currentNetReachable && !lastNetReachable)
            {
                // The network is back after being down, so the client re-registers, records the
                // new state and restarts the cycle at 0.
                blnLastSendData = msgClient.registerSync(msgClient.registerId);
                lastNetReachable = currentNetReachable;
                hreatCount = 0;
                return;
            } 
        } catch (Exception e)
        {
            // Exceptions from the checks or from registration are logged, and the tick falls
            // through to advance the count.
            JDLog.e(TAG, "|msg=nioClientHreat error " + e.getMessage());
        }
        // 网络未改变，则不发心跳包
        hreatCount ++;
        
    }
    
    public String getRegisterAppId()
    {
        return registerAppId;
    }
    
    public void setRegisterAppId(String registerAppId)
    {
        this.registerAppId = registerAppId;
    }
    
    public String getRegisterId()
    {
        return registerId;
    }
    
    public void setRegisterId(String registerId)
    {
        this.registerId = registerId;
    }
    
    public Application getApplication()
    {
        return application;
    }
    
    public void setApplication(Application application)
    {
        this.application = application;
    }
    
    public String getDeviceId()
    {
        return deviceId;
    }
    
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }
    
    public AlarmManager getAlarm()
    {
        return alarm;
    }
    
    /**
     * Must be given the system AlarmManager before registerAsync schedules the keep-alive
     * broadcast.
     */
    public void setAlarm(AlarmManager alarm)
    {
        this.alarm = alarm;
    }
    
    public ICallBack getiCallBack()
    {
        return iCallBack;
    }
    
    public void setiCallBack(ICallBack iCallBack)
    {
        this.iCallBack = iCallBack;
    }
    
    
}
