/*
 * Supplies user profiles from the shared NimUserInfoCache singleton, either at once from the cache
 * or later through a remote fetch. The synchronous lookups return only what the cache holds now,
 * and start a remote fetch for any account it lacks. The asynchronous lookups go straight to the
 * remote fetch and turn its result code into the caller's success flag.
 */
package com.netease.nim.uikitKf.impl.provider;

import com.netease.nim.uikitKf.api.model.SimpleCallback;
import com.netease.nim.uikitKf.api.model.user.IUserInfoProvider;
import com.netease.nim.uikitKf.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供用户信息（同步/异步），基于 NimUserInfoCache。
 */
public class DefaultUserInfoProvider implements IUserInfoProvider<NimUserInfo> {

    @Override
    public NimUserInfo getUserInfo(String account) {
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        if (user == null) {
            // A miss still returns null now. The remote fetch starts with no callback, so nothing
            // here waits for or sees its result.
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
        }
        return user;
    }

    @Override
    public List<NimUserInfo> getUserInfo(List<String> accounts) {
        // Accounts missing from the cache are dropped, so the list can be shorter than accounts
        // and positions need not line up. Each miss also starts its own remote fetch through the
        // single-account overload.
        List<NimUserInfo> users = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = getUserInfo(account);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public void getUserInfoAsync(String account, final SimpleCallback<NimUserInfo> callback) {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallbackWrapper<NimUserInfo>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(int code, NimUserInfo result, Throwable exception) {
                if (callback != null) {
                    // Success means exactly code 200. The raw code is passed on too, and the
                    // result is forwarded even on failure. A null callback drops the answer.
                    callback.onResult(code == 200, result, code);
                }
            }
        });

    }

    @Override
    public void getUserInfoAsync(List<String> accounts, final SimpleCallback<List<NimUserInfo>> callback) {
        // All accounts go in one remote request, and success uses the same 200 rule as the
        // single-account version.
        NimUserInfoCache.getInstance().getUserInfoFromRemote(accounts, new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                if (callback != null) {
                    callback.onResult(code == 200, result, code);
                }
            }
        });
    }
}
