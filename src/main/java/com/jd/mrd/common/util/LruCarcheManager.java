package com.jd.mrd.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Process-wide bitmap cache shared through static methods. Entries are sized in bytes against a
 * budget of one eighth of the maximum heap.
 */
public class LruCarcheManager {

    private static LruCache<String, Bitmap> bitmapLru = null;

    private static final String TAG = "LruCarcheManager";
    private static int mMemorySize;

    public LruCarcheManager() {
        super();
    }

    static {
        long maxMemory = Runtime.getRuntime().maxMemory();
        Log.v(TAG, "maxMemory = " + maxMemory);
        // For example, a 256 MB maximum heap gives a 32 MB budget.
        mMemorySize = (int) (maxMemory / 8);
        bitmapLru = new LruCache<String, Bitmap>(mMemorySize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size is bytes per pixel times pixel count, so a 100x100 ARGB_8888 bitmap counts
                // 40000. A config not listed here is sized 0 and never counts toward the budget.
                int bitmapSize = 0;
                if (Bitmap.Config.ALPHA_8 == value.getConfig()) {
                    bitmapSize = value.getWidth() * value.getHeight();
                } else if (Bitmap.Config.ARGB_4444 == value.getConfig() || Bitmap.Config.RGB_565 == value.getConfig()) {
                    bitmapSize = value.getWidth() * value.getHeight() * 2;
                } else if (Bitmap.Config.ARGB_8888 == value.getConfig()) {
                    bitmapSize = value.getWidth() * value.getHeight() * 4;
                }
                return bitmapSize;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only a bitmap that put replaces with another one is recycled. An evicted bitmap
                // may still be drawn by a caller that got it from get, so it is left to the GC.
                if (oldValue != null && !evicted && oldValue != newValue && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };
    }

    public static synchronized boolean put(String key, Bitmap bitmap) {
        boolean bRet = false;
        if (key == null || bitmap == null) {
            Log.e(TAG, "put()-->key or bitmap is null!");
        } else {
            bitmapLru.put(key, bitmap);
            bRet = true;
        }
        return bRet;
    }

    public static void clear() {
        // Trims to the budget divided by 1.4, about 71 percent; a 32 MB budget trims to about 22.8
        // MB.
        bitmapLru.trimToSize((int) (mMemorySize / 1.4));
    }

    public static void gc() {
        // evictAll drops every entry as evicted, so the bitmaps are left to the GC, not recycled.
        bitmapLru.evictAll();
    }

    public static synchronized Bitmap get(String key) {
        return bitmapLru.get(key);
    }

    /**
     * Returns the input itself when it needs no compression or the scale leaves it as it is.
     * Otherwise it returns a new bitmap and recycles the input, so the caller must stop using image.
     */
    public static Bitmap compressImage(Bitmap image, int scaleWidth, int scaleHeight) {
        if (image == null) {
            return null;
        }
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Whole kilobytes by integer division, so anything up to 20479 bytes counts as 20.
        int baos_length = baos.toByteArray().length / 1024;
        if (baos_length <= 20) {
            JDLog.i(TAG, "image Does not require compression");
            return image;
        }
        if (scaleWidth > 0 && scaleHeight > 0) {
            try {
                bitmap = Bitmap.createScaledBitmap(image, scaleWidth, scaleHeight, false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            int options = 51;
            // Quality steps through 51, 41, 31, 21 and 11, stopping early once the JPEG is 20 KB
            // or less.
            while (baos.toByteArray().length / 1024 > 20 && options > 1) {
                JDLog.i(TAG, "image Does require compression");
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            try {
                ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                bitmap = BitmapFactory.decodeStream(isBm, null, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        if (image != null && image != bitmap && !image.isRecycled()) {
            image.recycle();
        }
        return bitmap;
    }
}
