/*
 * Plain mutable holder: mustUpdate is false and apkUrl is null until set, and the URL is kept as
 * text without any check.
 */
package com.jd.mrd.common.update_apk;

/**
 * What an update prompt carries to its handler: whether the update is forced and where the apk is.
 */
public class UpdateBean {

    private boolean mustUpdate;

    private String apkUrl;

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
