/*
 * Told true when the call shrinks to its floating window, false when restored.
 */
package com.netease.nim.uikitKf.instantMessage;

public interface OnWindowChangeListener {
    void onWindowChange(boolean isHidden);
}
