package com.jd.mrd.delivery.util;

import com.jd.mrd.common.util.StringUtil;

public class MD5 {

    /** The MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    public String getMD5ofStr(String text) {
        return StringUtil.stringToMD5(text);
    }
}
