/*
 * Checks for and requests the overlay permission that FloatWindow.show consults to choose its
 * window type.
 */
package com.netease.nim.uikitKf.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "draw over other apps" permission a FloatWindow needs to stay visible over other apps.
 */
public class FloatPermission {

    public boolean isHavePermission(Context context) {
        // Before API 23 there is no runtime grant to check, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user grants it to this app.
     */
    public void gotoPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
