/*
 * Holds what JDHttpRequest.addTask needs: the address, fixed once in the constructor, plus the
 * form fields and the listener. getUrl adds a scheme only when the address lacks one.
 */
package com.jd.mrd.common.http;

import com.jd.mrd.common.msg.ClientConfig;

/**
 * One request: its address, form fields and listener.
 */
public class HttpRequestSetting {

    public enum AGREEMENT {
        HTTP, HTTPS
    }

    private final String url;
    final JDHttpRequest.IHttpTaskListener listener;
    /**
     * Starts empty, so a request with no fields of its own still sends pin and ticket;
     * setRequestParams replaces the whole set.
     */
    RequestParams requestParams = new RequestParams();
    private AGREEMENT agreement = AGREEMENT.HTTP;

    /**
     * @param addHost true: url is a path on ClientConfig's http server; false: url is used as it is
     */
    public HttpRequestSetting(String url, boolean addHost, JDHttpRequest.IHttpTaskListener listener) {
        // The host is read at construction, so a later change to ClientConfig.isRealServer does
        // not affect this setting.
        this.url = addHost ? ClientConfig.getHttpServerAddress(ClientConfig.isRealServer) + url : url;
        this.listener = listener;
    }

    public HttpRequestSetting(String path, JDHttpRequest.IHttpTaskListener listener) {
        this(path, true, listener);
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * The scheme for an address given without one; an address with its scheme keeps it.
     */
    public void setAgreement(AGREEMENT agreement) {
        this.agreement = agreement;
    }

    String getUrl() {
        return url.contains("://") ? url : agreement.name().toLowerCase() + "://" + url;
    }
}
