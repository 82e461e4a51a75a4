/*
 * Drives PublicDialog in its two-button and single-button modes. It checks that every button
 * dismisses the dialog and sends one message to the handler given at construction. The right
 * button sends 10007 with an UpdateBean built from the setters called before the click, the left
 * sends 10006, and the single button sends 10008. All dialogs in a test share the received list,
 * so messages are indexed in click order.
 */
package com.jd.mrd.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.mrd.common.update_apk.UpdateBean;
import com.jd.mrd.delivery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicDialogTest {

    /**
     * Copies of the handled messages in arrival order; a second dialog's message lands at the next
     * index.
     */
    private final List<Message> received = new ArrayList<Message>();

    private PublicDialog show() {
        // A fully set-up activity gives the dialog a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, clearing what and
                // obj, so a copy is kept instead.
                received.add(Message.obtain(msg));
            }
        };
        PublicDialog dialog = new PublicDialog(activity, R.style.dialog_style, handler);
        dialog.show();
        return dialog;
    }

    @Test
    public void twoButtonModeSendsTheBeanAndDismisses() {
        PublicDialog dialog = show();
        dialog.setTwoBntText("取消", "更新");
        dialog.setMustUpdate(true);
        dialog.setApkUrl("http://localhost/app.apk");
        dialog.findViewById(R.id.tv_btnRight).performClick();
        // The dialog's message is queued on the main looper; idling delivers it to the handler
        // before the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(10007, received.get(0).what);
        UpdateBean bean = (UpdateBean) received.get(0).obj;
        assertTrue(bean.isMustUpdate());
        assertEquals("http://localhost/app.apk", bean.getApkUrl());

        // A new dialog with a fresh activity. Its message follows the first one in received, at
        // index 1.
        PublicDialog again = show();
        again.setTwoBntText("取消", "更新");
        again.findViewById(R.id.tv_btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        assertEquals(10006, received.get(1).what);
    }

    @Test
    public void singleButtonModeSends10008() {
        PublicDialog dialog = show();
        dialog.setSingleBtnText("确定");
        dialog.findViewById(R.id.tv_btnSingle).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(10008, received.get(0).what);
    }
}
