/*
 * Base for the callbacks of an update check: subclasses supply the activity and appName fields and
 * four outcome handlers.
 */
package com.jd.mrd.common.update_apk;

import android.app.Activity;

/**
 * What the update check reports back. The constructor has the subclass fill activity and appName.
 */
public abstract class UpdateSuccessListener {

    public Activity activity;

    public String appName;

    public UpdateSuccessListener() {
        // Called from the superclass constructor, before subclass field initializers run, so these
        // methods must not rely on the subclass's own fields.
        setActivity();
        setAppName();
    }

    protected abstract void setActivity();

    protected abstract void setAppName();

    /** 无需或跳过升级, 继续 */
    public abstract void startNextActivity();

    /** 已是最新版本 */
    public abstract void noNeedUpdate();

    /** 必须升级而用户不升级 */
    public abstract void exitApp();

    /** 检测更新失败 */
    public abstract void checkFail();
}
