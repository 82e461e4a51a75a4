/*
 * encodeDes and decodeDes run the same cipher in opposite directions through the shared des
 * helper, so decodeDes(encodeDes(s)) returns s.
 */
package com.jd.mrd.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 密码的DES编码: DES/ECB/PKCS5Padding over the UTF-8 text with the key "delivery", then Base64
 * (no line breaks). The saved password and the login's pwd use it; the server decodes it the
 * same way.
 */
public class DesUtil {

    private static final String KEY = "delivery";

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec takes the first 8 bytes of the key. A new Cipher is built on every call, so
        // no cipher state is shared between threads.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher.doFinal(data);
    }

    public static String encodeDes(String text) {
        try {
            return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Wraps the checked failure so that callers of encodeDes need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String decodeDes(String text) throws Exception {
        // Throws for text that is not Base64, or whose decoded length is not a multiple of 8
        // bytes, or whose padding is wrong.
        return new String(des(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
