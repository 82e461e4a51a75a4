/*
 * Mutable holder of one request's address, maps, type, parsing choice, callback and tag, read by
 * BaseManagment.perHttpRequest when sending.
 */
package com.jd.mrd.network_common.bean;

import com.alibaba.fastjson.TypeReference;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Interface.IHttpParseObject;

import java.util.HashMap;

/**
 * A request for BaseManagment.perHttpRequest.
 */
public class HttpRequestBean<T> {

    private String url;
    /**
     * Both maps go to JDHttpRequest.post as given, with no copy made here.
     */
    private HashMap<String, String> headerMap;
    private HashMap<String, String> bodyMap;
    /**
     * Defaults to 0, which perHttpRequest rejects, so setType(BaseManagment.TYPE_POST_FORM) is
     * needed.
     */
    private int type;
    private TypeReference<?> typeReference;
    /**
     * When set, this wins over typeReference. With neither set, the raw reply text is delivered.
     */
    private IHttpParseObject parseObject;
    /**
     * Must be set before sending, since perHttpRequest calls it without a null check.
     */
    private IHttpCallBack callBack;
    /**
     * Handed back unchanged in every callback, so one callback can tell requests apart.
     */
    private String tag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public HashMap<String, String> getBodyMap() {
        return bodyMap;
    }

    public void setBodyMap(HashMap<String, String> bodyMap) {
        this.bodyMap = bodyMap;
    }

    public int getType() {
        return type;
    }

    /**
     * BaseManagment.TYPE_POST_FORM (101) is a form POST of the body map.
     */
    public void setType(int type) {
        this.type = type;
    }

    public TypeReference<?> getTypeReference() {
        return typeReference;
    }

    /**
     * The reply is parsed to this type when no parse object is set.
     */
    public void setTypeReference(TypeReference<?> typeReference) {
        this.typeReference = typeReference;
    }

    public IHttpParseObject getParseObject() {
        return parseObject;
    }

    public void setParseObject(IHttpParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public IHttpCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IHttpCallBack callBack) {
        this.callBack = callBack;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
