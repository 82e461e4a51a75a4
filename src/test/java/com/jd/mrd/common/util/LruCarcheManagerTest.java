/*
 * Checks that LruCarcheManager leaves a bitmap drawable while a caller still holds it, both when
 * the same bitmap is put twice under one key and when the cache is cleared after a get. It also
 * checks that compressImage returns a bitmap that is not recycled for a photo already at the
 * requested 200 x 200 size.
 */
package com.jd.mrd.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LruCarcheManagerTest {

    /** A bitmap put again under its key, or evicted while a caller still draws it, stays drawable. */
    @Test
    public void keepsBitmapsThatAreStillShown() {
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        LruCarcheManager.put("photo", photo);
        // The same instance again under the same key. Replacing the entry must not recycle the
        // bitmap, because the old value and the new one are the same object.
        LruCarcheManager.put("photo", photo);
        assertFalse(photo.isRecycled());
        Bitmap shown = LruCarcheManager.get("photo");
        assertSame(photo, shown);
        // gc runs after get has handed the bitmap out, and the handed-out reference must still be
        // drawable.
        LruCarcheManager.gc();
        assertFalse(shown.isRecycled());
    }

    /** A photo over 20 KB that is already the scale size comes back drawable. */
    @Test
    public void compressReturnsAPhotoAlreadyAtTheScaleSizeUsable() {
        int[] pixels = new int[200 * 200];
        // Seed 1 gives the same pixels on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Random colours with the alpha forced opaque barely compress, which keeps the encoded
            // photo large.
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
        assertFalse(LruCarcheManager.compressImage(photo, 200, 200).isRecycled());
    }
}
