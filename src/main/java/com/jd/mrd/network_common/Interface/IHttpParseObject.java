/*
 * Takes priority over a TypeReference. An exception it throws reaches onFailureCallBack instead.
 */
package com.jd.mrd.network_common.Interface;

/**
 * Turns the reply text into the object onSuccessCallBack gets.
 */
public interface IHttpParseObject {
    Object parseObject(String jsonStr);
}
