/*
 * Global mutable fields, read on the request thread each time a request is built; both start as
 * null, which post sends as empty values.
 */
package com.jd.mrd.common.http;

/**
 * The signed-in user's identity, set at login; JDHttpRequest sends it with every request.
 */
public class HttpRequestStringHandler {

    public static String ticket;

    public static String pin;
}
