/*
 * Each lookup has a single-account and a list form; the list forms return or deliver one List<T>
 * for all requested accounts.
 */
package com.netease.nim.uikitKf.api.model.user;

import com.netease.nim.uikitKf.api.model.SimpleCallback;

import java.util.List;

/**
 * 用户信息提供者（同步读取缓存，异步向远端获取）。
 */
public interface IUserInfoProvider<T> {
    T getUserInfo(String account);

    List<T> getUserInfo(List<String> accounts);

    void getUserInfoAsync(String account, SimpleCallback<T> callback);

    void getUserInfoAsync(List<String> accounts, SimpleCallback<List<T>> callback);
}
