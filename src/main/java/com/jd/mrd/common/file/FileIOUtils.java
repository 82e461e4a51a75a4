/*
 * Makes a byte-for-byte copy of one file into another through an 8 KB buffer, logging errors
 * instead of throwing them.
 */
package com.jd.mrd.common.file;

import com.jd.mrd.common.util.JDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public class FileIOUtils {

    /**
     * Copies src over dst (its folder is created); a failure is logged.
     */
    public static void copyFile(File src, File dst) {
        try {
            // mkdirs does nothing when the folder already exists. A dst with no parent folder
            // makes getParentFile return null, and the resulting exception is logged below.
            dst.getParentFile().mkdirs();
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of file, and each write copies just the n bytes read, so
            // the last partial buffer adds no padding.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            // The method returns normally either way, so a caller cannot tell success from
            // failure.
            JDLog.e("FileIOUtils", "copyFile " + src + " -> " + dst + ": " + e);
        }
    }
}
