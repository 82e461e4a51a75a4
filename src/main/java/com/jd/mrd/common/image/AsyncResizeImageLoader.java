/*
 * Overrides only decode: the bytes become a Bitmap, optionally scaled, and are wrapped in a
 * BitmapDrawable for the loader's cache and callback.
 */
package com.jd.mrd.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * AsyncImageLoader whose images are scaled to a fixed size (none given: their own size).
 */
public class AsyncResizeImageLoader extends AsyncImageLoader {

    private final int width;
    private final int height;

    public AsyncResizeImageLoader(Context context) {
        this(context, 0, 0);
    }

    public AsyncResizeImageLoader(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Drawable decode(InputStream in) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        // BitmapFactory returns null for data it cannot decode, and returning null makes the base
        // loader report failure without caching.
        if (bitmap == null) {
            return null;
        }
        // Both sides must be positive, so e.g. 100x0 keeps the original size. Scaling ignores the
        // aspect ratio and filters for smoother output.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // Passing the resources sets the drawable's density from the display.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
