package com.jd.mrd.delivery.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageHelper {

    /** The photo's address with the size wanted, as the app's other image addresses ask it. */
    public static String changePhotoUrl(String url, int width, int height) {
        if (url == null || url.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        return com.jd.mrd.common.image.ImageHelper.getRoundedCornerBitmap(bitmap, radius);
    }

    /** The bitmap scaled from image pixels to this screen's pixels (by its density). */
    public static Bitmap getBitmapByPix(Bitmap bitmap, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * density)),
                Math.max(1, (int) (bitmap.getHeight() * density)), true);
    }
}
