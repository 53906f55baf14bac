/*
 * The screen size fields are read once, when the class loads.
 */
package com.netease.nim.uikitKf.common.util.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）与 dp 换算，取自系统显示参数。
 */
public class ScreenUtil {
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static int screenWidth = metrics.widthPixels;
    public static int screenHeight = metrics.heightPixels;

    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dipValue * metrics.density + 0.5f);
    }
}
