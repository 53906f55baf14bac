/*
 * Builds user info on demand from the two identities NimUIKit holds and keeps each built entry in
 * a concurrent map. The fetch methods build and cache entries, while getUserInfo only reads the
 * cache. So getUserInfo returns null for an account until a fetch has succeeded for it.
 */
package com.netease.nim.uikitKf.impl.cache;

import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户信息缓存。本应用里能查到的用户只有会话双方：自己（NimUIKit 帐号和客服昵称）
 * 和当前会话的访客（会话 id 和访客昵称）；查到的放进缓存，查不到回调失败 404。
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache instance = new NimUserInfoCache();

    /**
     * Entries are only added or overwritten, never removed, so a name stays cached after the
     * session changes.
     */
    private final ConcurrentHashMap<String, NimUserInfo> cache = new ConcurrentHashMap<>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : cache.get(account);
    }

    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        // Runs synchronously, so the callback fires before this method returns. The entry is
        // cached even when callback is null.
        NimUserInfo user = fetch(account);
        if (callback == null) {
            return;
        }
        if (user != null) {
            callback.onSuccess(user);
        } else {
            callback.onFailed(404);
        }
    }

    public void getUserInfoFromRemote(List<String> accounts, RequestCallback<List<NimUserInfo>> callback) {
        // Accounts that match neither identity are skipped. onSuccess always fires, possibly with
        // an empty list, and a null accounts list throws NullPointerException.
        List<NimUserInfo> users = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = fetch(account);
            if (user != null) {
                users.add(user);
            }
        }
        if (callback != null) {
            callback.onSuccess(users);
        }
    }

    private NimUserInfo fetch(String account) {
        if (account == null) {
            return null;
        }
        String name = null;
        // The own account is checked first, so an account equal to both the login account and the
        // session id gets the customer nickname. A match whose nickname is null counts as not
        // found and is not cached.
        if (account.equals(NimUIKit.getAccount())) {
            name = NimUIKit.getCustomerNickName();
        } else if (account.equals(NimUIKit.getSessionId())) {
            name = NimUIKit.getSessionNickname();
        }
        if (name == null) {
            return null;
        }
        NimUserInfo user = new NimUserInfo(account, name);
        cache.put(account, user);
        return user;
    }
}
