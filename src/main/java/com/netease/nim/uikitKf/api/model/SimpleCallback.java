/*
 * Generic over the result type; one method reports both success and failure.
 */
package com.netease.nim.uikitKf.api.model;

/**
 * 异步结果回调：success 为是否成功，code 为结果码。
 */
public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
