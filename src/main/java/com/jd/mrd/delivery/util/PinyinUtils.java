package com.jd.mrd.delivery.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of names, by pinyin4j: lower case, no tones, "v" for ü, the first reading of a polyphone.
 * Other characters stay as they are.
 */
public class PinyinUtils {

    private static String[] syllables(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String[] result = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i), format);
            } catch (Exception e) {
            }
            result[i] = readings == null || readings.length == 0 ? String.valueOf(text.charAt(i)) : readings[0];
        }
        return result;
    }

    /** "张三" -> "zhangsan". */
    public static String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(text)) {
            sb.append(s);
        }
        return sb.toString();
    }

    /** Where each character's pinyin starts in getPinyin's text: "张三", ';' -> "0;5". */
    public static String getAllPinyinIdxs(String text, char separator) {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        for (String s : syllables(text)) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(idx);
            idx += s.length();
        }
        return sb.toString();
    }

    /** "张三" -> "zs". */
    public static String getHeadLetterByString(String text) {
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(text)) {
            sb.append(s.charAt(0));
        }
        return sb.toString();
    }
}
