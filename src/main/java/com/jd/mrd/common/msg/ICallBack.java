/*
 * Runs off the main thread, so implementations must post to the main thread before touching views.
 */
package com.jd.mrd.common.msg;

/**
 * Receives each new frame of the message socket (on the socket's reader thread).
 */
public interface ICallBack {
    void read(String msg);
}
