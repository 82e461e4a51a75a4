package com.jd.mrd.delivery.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilsTest {

    @Test
    public void pinyinOfAChineseName() {
        assertEquals("zhangxiaolv", PinyinUtils.getPinyin("张小吕"));
        assertEquals("0;5;9", PinyinUtils.getAllPinyinIdxs("张小吕", ';'));
        assertEquals("zxl", PinyinUtils.getHeadLetterByString("张小吕"));
        assertEquals("lia", PinyinUtils.getPinyin("李a"));
    }
}
