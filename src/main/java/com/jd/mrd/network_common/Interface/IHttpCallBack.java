/*
 * perHttpRequest calls onStartCallBack first, then exactly one of onSuccessCallBack or
 * onFailureCallBack.
 */
package com.jd.mrd.network_common.Interface;

/**
 * The answers to a request, on the main thread; tag is the request's tag.
 */
public interface IHttpCallBack {
    void onStartCallBack(String tag);

    void onCancelCallBack(String tag);

    <T> void onSuccessCallBack(T t, String tag);

    void onFailureCallBack(String failureMsg, String tag);
}
