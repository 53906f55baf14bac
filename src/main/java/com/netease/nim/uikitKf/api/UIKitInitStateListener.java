/*
 * One-method callback interface; implementers put their completion handling in onFinish.
 */
package com.netease.nim.uikitKf.api;

/**
 * UIKit是否初始化完成的监听器
 */

public interface UIKitInitStateListener {
    void onFinish();
}
