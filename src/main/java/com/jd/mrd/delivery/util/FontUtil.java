package com.jd.mrd.delivery.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    private static Typeface simyou;

    /** The font of assets/font/SIMYOU.TTF, loaded once. */
    public static Typeface getSIMYOU(Context context) {
        if (simyou == null) {
            simyou = Typeface.createFromAsset(context.getAssets(), "font/SIMYOU.TTF");
        }
        return simyou;
    }
}
