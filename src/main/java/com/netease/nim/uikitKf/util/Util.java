/*
 * Two static helpers: a split on a literal separator, and starting an Activity by its class name.
 */
package com.netease.nim.uikitKf.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Pattern;

public class Util {

    /**
     * 按字面分隔符切分（分隔符中的 | 等不作正则），保留末尾空串。
     */
    public static String[] splitString(String s, String separator) {
        // Limit -1 keeps trailing empties: "a|b|" split on "|" gives a, b and an empty string.
        return s.split(Pattern.quote(separator), -1);
    }

    /**
     * 按类名打开页面
     */
    public static void startMainActivity(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
