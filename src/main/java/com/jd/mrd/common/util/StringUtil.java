/*
 * Holds static helpers for newline-framed text buffers, byte arrays, null-tolerant trimming and
 * MD5 hashing. readJson and jsonNum share END_CHAR: jsonNum counts how many complete newline-ended
 * records a buffer holds, and readJson removes and returns them one at a time from the front. The
 * other helpers are independent of each other.
 */
package com.jd.mrd.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
    private static final String TAG = "StringUtil";

    private static char END_CHAR = '\n';

    /**
     * Takes the text before the first newline and deletes it, plus the newline, from the buffer;
     * for "a\nb\n" it returns "a" and leaves "b\n". With no newline it returns null and leaves the
     * buffer untouched, so a partial record waits for more input.
     */
    public static String readJson(StringBuffer json) {
        String jsonStr = null;
        int index = json.indexOf(String.valueOf(END_CHAR));
        if (index > -1) {
            jsonStr = json.substring(0, index);
            json.delete(0, index + 1);
        }
        return jsonStr;
    }

    public static String spilitSubString(String argOri, int nMaxLength) {
        String strRet = argOri;
        try {
            // A negative nMaxLength makes substring throw; the catch logs it and the original
            // string is returned.
            if (null != strRet && strRet.length() > nMaxLength) {
                strRet = strRet.substring(0, nMaxLength);
            }
        } catch (Exception e) {
            JDLog.e(TAG, "spilitSubString-->>Exception：" + e.getMessage());
        }
        return strRet;
    }

    public static int jsonNum(StringBuffer json) {
        int counter = 0;
        char tempEnd;
        int i = 0;
        while (true) {
            if (i < json.length()) {
                tempEnd = json.charAt(i);
                if (tempEnd == END_CHAR) {
                    counter++;
                }
                i++;
            } else {
                return counter;
            }
        }
    }

    /**
     * Counts the bytes with the high bit set at the end of the buffer, walking back from the last
     * byte to index 1 and stopping at the first non-negative byte; for {0x41, 0xE4, 0xB8} it
     * returns 2, and for an empty or one-byte array it returns 0.
     */
    public static int inValidCharInRearFail(byte[] buffer) {
        byte tempChar;
        int counter = 0;
        for (int i = buffer.length - 1; i > 0; i--) {
            tempChar = buffer[i];
            if (tempChar < 0) {
                counter++;
            } else {
                return counter;
            }
        }
        return counter;
    }

    public static byte[] divideBytes(byte[] src, int formIndex, int ocupid) {
        byte[] ret = new byte[ocupid];
        for (int i = 0; i < ocupid; i++) {
            ret[i] = src[formIndex + i];
        }
        return ret;
    }

    /**
     * Returns a or b itself when the other is null or empty, so the result may share storage with
     * an input or be null; only when both have bytes is a new array built.
     */
    public static byte[] contactByte(byte[] a, byte[] b, Charset charSet) {
        byte[] c = a;
        if (a == null || a.length == 0) {
            c = b;
        } else if (!(b == null || b.length == 0)) {
            c = new byte[(a.length + b.length)];
            System.arraycopy(a, 0, c, 0, a.length);
            System.arraycopy(b, 0, c, a.length, b.length);
        }
        return c;
    }

    public static boolean isEmpty(String string) {
        if (string == null || string.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static String StrTrim(String oldStr) {
        // The text "null" in any case, after trimming, is treated as empty, so " NULL " becomes
        // "".
        if (oldStr == null || oldStr.trim().toLowerCase().equals("null")) {
            return "";
        }
        return oldStr.trim();
    }

    public static String StrTrim(Object oject) {
        if (oject == null) {
            return "";
        }
        return oject.toString().trim();
    }

    public static String stringToMD5(String plainText) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(plainText.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Pads bytes below 16 so each one yields two hex digits, giving a 32-character
                // lowercase string; 0x0A becomes "0a".
                if ((b & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String[] args) {
    }
}
