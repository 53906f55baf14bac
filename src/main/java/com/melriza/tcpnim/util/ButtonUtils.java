/*
 * Keeps the last tapped id and its time in static fields shared by all callers, so tapping another
 * button starts a new window.
 */
package com.melriza.tcpnim.util;

/**
 * Guards buttons against double taps: a second tap on the same view id within DIFF ms counts as a
 * fast double click.
 */
public class ButtonUtils {
    private static final long DIFF = 1000;
    private static long lastClickTime;
    private static int lastButtonId = -1;

    public static boolean isFastDoubleClick(int buttonId) {
        long time = System.currentTimeMillis();
        // Taps on id 5 at 0 ms and 800 ms make the second fast; at 0 and 1000 ms it is not.
        boolean fast = buttonId == lastButtonId && time - lastClickTime < DIFF;
        lastButtonId = buttonId;
        lastClickTime = time;
        return fast;
    }
}
