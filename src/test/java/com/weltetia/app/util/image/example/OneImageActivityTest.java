/*
 * Opens OneImageActivity against the shared TestSupport server, waits with settle until its
 * JDUriImageView shows a 400-pixel-wide bitmap, then checks that Spinner01 was removed from the
 * layout. The server is started inside the test and stopped after it by tearDown.
 */
package com.weltetia.app.util.image.example;

import static com.jd.mrd.delivery.TestSupport.settle;
import static com.jd.mrd.delivery.TestSupport.startServer;
import static com.jd.mrd.delivery.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport.Condition;
import com.weltetia.app.util.image.ui.JDUriImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneImageActivityTest {

    @After
    public void tearDown() {
        stopServer();
    }

    /** The example opens and shows the server's 400x400 code image in its view. */
    @Test
    public void showsTheImageInItsView() throws Exception {
        startServer();
        OneImageActivity page = Robolectric.buildActivity(OneImageActivity.class).setup().get();
        final JDUriImageView image = (JDUriImageView) page.findViewById(R.id.imageViewPicture);
        settle("the image", new Condition() {
            public boolean holds() {
                // The drawable must be a BitmapDrawable before its bitmap can be read; a width of
                // 400 matches the server's image.
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 400;
            }
        });
        // GONE rather than INVISIBLE: once the image is in, the spinner takes no space.
        assertEquals(View.GONE, page.findViewById(R.id.Spinner01).getVisibility());
    }
}
