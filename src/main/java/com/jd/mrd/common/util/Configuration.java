package com.jd.mrd.common.util;

/**
 * 公共配置
 */
public class Configuration {

    /**
     * 上传失败时的最多尝试次数
     */
    public static final int MAX_RETRY = 3;
}
