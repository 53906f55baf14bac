// Stand-in for the NetEase IM SDK's AuthService: signs in locally and answers on the main thread.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

public class AuthService {
    private volatile LoginInfo current;

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        current = info;
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(final RequestCallback<LoginInfo> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Every login succeeds here, whatever the account, while the SDK's login
                        // can fail.
                        callback.onSuccess(info);
                    }
                });
            }
        };
    }

    public void logout() {
        current = null;
    }

    /** The signed-in account, or null; the message builder marks messages as sent from it. */
    public String getLoginAccount() {
        LoginInfo info = current;
        return info == null ? null : info.getAccount();
    }
}
