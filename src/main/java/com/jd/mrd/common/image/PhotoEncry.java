/*
 * Applies a length-preserving byte-wise transform, used both when a photo is written and when it
 * is read back.
 */
package com.jd.mrd.common.image;

/**
 * Order photos are stored encrypted: every byte XOR the fixed key, repeated. The same operation
 * turns a stored file back into the picture.
 */
public class PhotoEncry {

    private static final byte[] KEY = "JDCoo.orderContact".getBytes();

    public static byte[] encryPhoto(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // i % KEY.length cycles through the key: with a key of n bytes, data byte n uses key
            // byte 0 again.
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }

    public static byte[] decryPhoto(byte[] data) {
        // XOR with the same key twice restores the input, which is why decryption reuses
        // encryption.
        return encryPhoto(data);
    }
}
