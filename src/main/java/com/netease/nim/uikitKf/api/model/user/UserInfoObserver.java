/*
 * Gets, in one call, the account ids whose user info changed.
 */
package com.netease.nim.uikitKf.api.model.user;

import java.util.List;

/**
 * 用户信息变更观察者。
 */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
