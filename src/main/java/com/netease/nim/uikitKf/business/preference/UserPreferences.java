/*
 * Each read and write looks up the private preferences file again, so NimUIKit.getContext() must
 * already be set before any call.
 */
package com.netease.nim.uikitKf.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikitKf.api.NimUIKit;

/**
 * The kit's saved choices, in the preferences file "nimkit".
 */
public class UserPreferences {

    private static final String KEY_EAR_PHONE_MODE = "earPhoneMode";

    public static boolean isEarPhoneModeEnable() {
        return getSharedPreferences().getBoolean(KEY_EAR_PHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean on) {
        // apply writes to disk in the background, but the next read already sees the new value.
        getSharedPreferences().edit().putBoolean(KEY_EAR_PHONE_MODE, on).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return NimUIKit.getContext().getSharedPreferences("nimkit", Context.MODE_PRIVATE);
    }
}
