/*
 * Compares PinyinUtils against fixed strings: 张小吕 gives zhangxiaolv in full and zxl as initials,
 * and 李a gives lia.
 */
package com.jd.mrd.delivery.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What a search by pinyin needs that no seed name shows: ü typed as v, the initials, other characters kept. */
public class PinyinUtilsTest {

    @Test
    public void pinyinOfAChineseName() {
        assertEquals("zhangxiaolv", PinyinUtils.getPinyin("张小吕"));
        assertEquals("zxl", PinyinUtils.getHeadLetterByString("张小吕"));
        assertEquals("lia", PinyinUtils.getPinyin("李a"));
    }
}
