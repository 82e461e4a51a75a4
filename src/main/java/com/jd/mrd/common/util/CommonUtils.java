/*
 * Small static helpers for activity lookup, URL encoding, field errors and fragment commits; they
 * share no state.
 */
package com.jd.mrd.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.List;

/**
 * 公共工具
 */
public class CommonUtils {

    /**
     * The short class name of the activity on top, e.g. ".page.PasswordMainActivity"; "" when
     * none is known.
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the front task, whose topActivity is the activity currently shown.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        // getShortClassName drops the package prefix when the class sits inside the app's package,
        // leaving a leading dot.
        return tasks.get(0).topActivity.getShortClassName();
    }

    /**
     * URL-encodes the text; an unknown charset leaves it as it is.
     */
    public static String toUrlEncode(String text, String charset) {
        try {
            // Form encoding: spaces become + and other unsafe bytes become %XX in the given
            // charset, e.g. "a b" gives "a+b".
            return URLEncoder.encode(text, charset);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Shows the error tip on the field and puts the focus there.
     */
    public static void setError(EditText editText, CharSequence error) {
        // The error popup shows only while the field has focus, so focus is requested first.
        editText.requestFocus();
        editText.setError(error);
    }

    /**
     * Commits even after the activity saved its state, when a plain commit would throw.
     */
    public static int commit(FragmentTransaction transaction) {
        // Returns the back-stack entry id, or a negative value when the transaction was not added
        // to the back stack.
        return transaction.commitAllowingStateLoss();
    }
}
