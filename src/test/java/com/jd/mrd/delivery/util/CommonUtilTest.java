/*
 * Runs CommonUtil's helpers under Robolectric: keyboard detection on a freshly set-up activity,
 * compression of a noisy image, saving a share photo to shadowed external storage and deleting it
 * again, and the QR code dialog. Only the QR test starts the TestSupport server, yet tearDown
 * stops it after every test.
 */
package com.jd.mrd.delivery.util;

import static com.jd.mrd.delivery.TestSupport.decode;
import static com.jd.mrd.delivery.TestSupport.startServer;
import static com.jd.mrd.delivery.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jd.mrd.delivery.R;

import java.io.File;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @After
    public void tearDown() {
        stopServer();
    }

    /** The keyboard counts as shown only when it takes part of the window, whatever the input mode says. */
    @Test
    public void softInputShowFollowsTheKeyboardNotTheInputMode() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // This mode asks neither to show nor to hide the keyboard, and nothing here opens one, so
        // isSoftInputShow must answer false.
        page.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        assertFalse(CommonUtil.isSoftInputShow(page));
    }

    /** A photo still over 100 KB at quality 0 comes back at that quality; share photos go at once. */
    @Test
    public void compressStopsAtQualityZeroAndSharePhotosAreDeleted() {
        int[] pixels = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is white or a random opaque colour, with seed 1 giving the same image
            // every run; such noise stays large when compressed, which takes compressImage all the
            // way down to quality 0.
            pixels[i] = random.nextBoolean() ? random.nextInt() | 0xFF000000 : 0xFFFFFFFF;
        }
        // Passing means compressImage returned a bitmap once it reached quality 0 instead of
        // failing there.
        assertNotNull(CommonUtil.compressImage(Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888)));

        // Reports external storage as mounted before the photo is saved there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // savaBitmapToFile returns the path it wrote; this file name is one that delAllSharePhoto
        // removes.
        File photo = new File(CommonUtil.savaBitmapToFile("myHomesnapPhoto.png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(photo.exists());
        CommonUtil.delAllSharePhoto();
        assertFalse(photo.exists());
    }

    /** The code shown holds the whole content, with its &, #, spaces and Chinese. */
    @Test
    public void qrCodeHoldsTheWholeContent() throws Exception {
        startServer();
        // A URL with & and #, a space and non-ASCII characters, each of which the code image must
        // keep.
        String content = "http://127.0.0.1/page/activity-1?from=app&erp=张三 #top";
        CommonUtil.openQRCode(content, Robolectric.buildActivity(Activity.class).setup().get());
        ImageView code = (ImageView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.iv_qrcode_img);
        // decode reads the code back from the dialog's image view, so equality shows nothing was
        // cut or changed.
        assertEquals(content, decode(code));
    }
}
