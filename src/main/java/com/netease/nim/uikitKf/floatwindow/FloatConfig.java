/*
 * A plain holder read by FloatWindow. The start position is copied when the window is built, so
 * changing it afterwards does not move that window.
 */
package com.netease.nim.uikitKf.floatwindow;

import android.content.Context;
import android.view.View;

/**
 * What a FloatWindow shows, for which screen, and where it first appears (pixels from the top left).
 */
public class FloatConfig {

    private View contentView;
    /**
     * Must be an Activity whenever the overlay permission is missing, because FloatWindow then
     * casts it.
     */
    private Context context;
    private int startX;
    /**
     * Both default to 0, which is the top left corner.
     */
    private int startY;

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }
}
