/*
 * The constructor fixes the layout params from the config and installs a drag listener on the
 * content view. show picks the window type and manager, hidden removes the view, and the showing
 * flag keeps each of them from running twice. Dragging writes the new x and y into the shared
 * params and passes them to the window manager, so the position survives a hide followed by
 * another show.
 */
package com.netease.nim.uikitKf.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A small window holding the config's view, over other apps (TYPE_APPLICATION_OVERLAY) when the
 * overlay permission is granted, otherwise as a panel over the config's Activity. It can be
 * dragged; a tap still reaches the view's click listener.
 */
public class FloatWindow {

    private final FloatConfig config;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    private boolean showing;

    public FloatWindow(FloatConfig config) {
        this.config = config;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // A window without focus leaves key events and input focus to the window beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = config.getStartX();
        params.y = config.getStartY();
        // Replaces any touch listener the content view already had.
        config.getContentView().setOnTouchListener(new DragListener());
    }

    public void show() {
        // Adding the same view to the window manager twice would throw, so a second show does
        // nothing.
        if (showing) {
            return;
        }
        Context context = config.getContext();
        if (new FloatPermission().isHavePermission(context)) {
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // An overlay window is not bound to any one Activity, so the application context's
            // manager is used.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // A panel needs its parent's window token, so here the config's context must be an
            // Activity whose window is already attached.
            params.token = ((Activity) context).getWindow().getDecorView().getWindowToken();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(config.getContentView(), params);
        showing = true;
    }

    public void hidden() {
        if (showing) {
            windowManager.removeView(config.getContentView());
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private class DragListener implements View.OnTouchListener {

        /**
         * Finger position and window position captured at the last ACTION_DOWN.
         */
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    // Returning false lets the view's own touch handling see the press, so a tap
                    // can still become a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // A move within the touch slop still counts as a tap. Once past it, dragging
                    // stays on until the next down. With a slop of 8 px, a 5 px move leaves the
                    // window in place, while a 12 px move shifts it by the full 12 px.
                    if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        dragging = true;
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(v, params);
                    }
                    // While dragging, moves are consumed so the view's own handling never sees
                    // them.
                    return dragging;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // Ends the press without a click.
                        v.setPressed(false);
                        v.cancelLongPress();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
