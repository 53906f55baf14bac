/*
 * Builds its dialog lazily on the first showLoading and reuses it afterwards, only changing the
 * text. One Runnable on the main-thread handler serves as the timeout: every show restarts it and
 * every way of closing removes it, so a stale timer never closes a later showing. The dismiss
 * listener also resets isShowing, which covers Back.
 */
package com.melriza.tcpnim.progress;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner and a line of text. It closes itself when its time is up, on Back,
 * or on dismiss(); isShowing tells whether it is up.
 */
public class PromptDialog {
    public boolean isShowing;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field so removeCallbacks finds the exact instance that was posted.
     */
    private final Runnable timeUp = this::dismiss;
    private Dialog dialog;
    private TextView text;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows msg with a spinner for at most millis ms. */
    public void showLoading(String msg, long millis) {
        if (dialog == null) {
            // 20 dp in pixels for this screen, e.g. 40 px at density 2.0.
            int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(activity));
            text = new TextView(activity);
            text.setPadding(0, pad / 2, 0, 0);
            layout.addView(text);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(d -> {
                handler.removeCallbacks(timeUp);
                isShowing = false;
            });
        }
        text.setText(msg);
        dialog.show();
        isShowing = true;
        // Clears any earlier timeout first, so showLoading("a", 5000) followed 4 s later by
        // showLoading("b", 5000) stays up until 9 s.
        handler.removeCallbacks(timeUp);
        handler.postDelayed(timeUp, millis);
    }

    public void dismiss() {
        handler.removeCallbacks(timeUp);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isShowing = false;
    }
}
