// Stand-in for the NetEase IM SDK's AbortableFuture: the pending answer of a request, delivered to a callback.
package com.netease.nimlib.sdk;

/**
 * Has no abort() here, unlike the SDK's.
 */
public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
