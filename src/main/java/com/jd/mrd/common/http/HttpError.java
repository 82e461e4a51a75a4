/*
 * Immutable pair of code and message handed to IHttpTaskListener.onError; the constructor is
 * package-private, so only code in this package creates one.
 */
package com.jd.mrd.common.http;

/**
 * A failed request: the reply's non-zero code and message, or JDHttpRequest.NET_ERROR when no
 * reply came.
 */
public class HttpError {

    private final int errorCode;
    private final String message;

    HttpError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
