/*
 * Holds one helper that draws an activity's content under the status bar; the activity comes by
 * weak reference, and the call does nothing once it has been collected.
 */
package com.melriza.tcpnim.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class PhotoUtils {

    /**
     * Lets the activity's content reach under the status bar. With hideStatusBarBackground the bar
     * is fully transparent, otherwise a light shade stays behind its icons. System UI flags already
     * set (such as a light status bar) are kept.
     */
    public static void translucentStatusBar(WeakReference<Activity> activityRef, boolean hideStatusBarBackground) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status has to be cleared and system bar backgrounds enabled, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x40000000);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the bar; LAYOUT_STABLE keeps the insets
        // unchanged when bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
