package com.jd.mrd.delivery.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes in pixels. The screen size is read from the display each time.
 */
public class DPIUtil {

    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void setDensity(float density) {
        DPIUtil.density = density;
    }

    public static int dip2px(float dip) {
        return (int) (dip * density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** px of a design designWidth pixels wide, scaled to this screen's width. */
    public static int pxToRatio(int px, int designWidth) {
        return px * getScreen_width() / designWidth;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreen_width() {
        return metrics().widthPixels;
    }

    public static int getScreen_height() {
        return metrics().heightPixels;
    }
}
