/*
 * perHttpRequest posts onStartCallBack to the main thread, runs the form POST and the parsing on a
 * new thread, then posts success or failure back. Only one request type is handled. The callback
 * must be set, since it is called without a check.
 */
package com.jd.mrd.network_common.Management;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.bean.HttpRequestBean;

/**
 * Sends HttpRequestBeans off the main thread and answers on it.
 */
public class BaseManagment {

    /**
     * The request type of a form POST of the body map, sent with the header map.
     */
    public static final int TYPE_POST_FORM = 101;

    /**
     * The reply text goes through the request's parse object, else its TypeReference (fastjson),
     * else as it is, to onSuccessCallBack; a failure (another type, no connection, an HTTP
     * status other than 200, a parse error) reaches onFailureCallBack.
     */
    public static void perHttpRequest(final HttpRequestBean<?> request, Context context) {
        // Bound to the main looper, so callbacks run on the UI thread whatever thread calls this.
        final Handler mainHandler = new Handler(context.getMainLooper());
        final IHttpCallBack callBack = request.getCallBack();
        final String tag = request.getTag();
        // Posted to the same queue before the worker starts, so the start callback always runs
        // before the result callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStartCallBack(tag);
            }
        });
        // One new thread per request; nothing here cancels it.
        new Thread("BaseManagment") {
            @Override
            public void run() {
                Object result = null;
                String failure = null;
                try {
                    if (request.getType() != TYPE_POST_FORM) {
                        // Thrown inside the try, so a wrong type arrives as a failure, not a
                        // crash.
                        throw new IllegalArgumentException("request type " + request.getType());
                    }
                    String reply = JDHttpRequest.post(request.getUrl(), request.getHeaderMap(), request.getBodyMap());
                    if (request.getParseObject() != null) {
                        result = request.getParseObject().parseObject(reply);
                    } else if (request.getTypeReference() != null) {
                        result = JSON.parseObject(reply, request.getTypeReference());
                    } else {
                        result = reply;
                    }
                } catch (Exception e) {
                    // The message is the exception's toString. For example, an unset type gives
                    // java.lang.IllegalArgumentException: request type 0. A parser that returns
                    // null still counts as a success.
                    failure = e.toString();
                }
                // Effectively final copies, so the anonymous Runnable can capture them.
                final Object finalResult = result;
                final String finalFailure = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalFailure == null) {
                            callBack.onSuccessCallBack(finalResult, tag);
                        } else {
                            callBack.onFailureCallBack(finalFailure, tag);
                        }
                    }
                });
            }
        }.start();
    }
}
