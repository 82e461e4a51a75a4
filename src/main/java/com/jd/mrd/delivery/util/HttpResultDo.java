package com.jd.mrd.delivery.util;

/**
 * What to do once a sync request ends. CommonUtil always calls finalDo; setSuccess and setFail tell the
 * outcome to a subclass that overrides them.
 */
public abstract class HttpResultDo {

    public abstract void finalDo();

    public void setSuccess() {
    }

    public void setFail() {
    }
}
