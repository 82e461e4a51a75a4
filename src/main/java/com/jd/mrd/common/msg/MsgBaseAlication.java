/*
 * An Application subclass holding one process-wide messaging callback in a static field, which
 * MessageClient.getInstance sets and getICallBack returns.
 */
package com.jd.mrd.common.msg;

import android.app.Application;

/**
 * 保存即时通讯回调接口的应用类
 */
public class MsgBaseAlication extends Application
{

    private static ICallBack iCallBack;
    
    public static ICallBack getICallBack()
    {
        return iCallBack;
    }

    public static void setICallBack(ICallBack iCallBack)
    {
        MsgBaseAlication.iCallBack = iCallBack;
    }
    
}
