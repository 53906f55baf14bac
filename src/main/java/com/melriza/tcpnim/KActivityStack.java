/*
 * Exits the app by delegating to BaseApp.finishAllActivity, which finishes every tracked activity;
 * the context argument is not read.
 */
package com.melriza.tcpnim;

import android.content.Context;

/**
 * 退出应用：关闭 BaseApp 记录的所有 Activity
 */
public class KActivityStack {

    private static final KActivityStack instance = new KActivityStack();

    public static KActivityStack getInstance() {
        return instance;
    }

    public void appExit(Context context) {
        BaseApp.getInstance().finishAllActivity();
    }
}
