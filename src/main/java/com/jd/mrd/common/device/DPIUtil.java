/*
 * Reads the display width in pixels from the context's current resources.
 */
package com.jd.mrd.common.device;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DPIUtil {

    public static int getScreen_width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
