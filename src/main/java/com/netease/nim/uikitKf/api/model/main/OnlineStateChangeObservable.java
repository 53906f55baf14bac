/*
 * Accounts come as a Set, so each appears at most once per notification.
 */
package com.netease.nim.uikitKf.api.model.main;

import java.util.Set;

/**
 * 多端在线状态变化被观察者（NimUIKit 只把它交给调用方）；本应用里没有观察者注册，通知无人可告知。
 */
public class OnlineStateChangeObservable {

    public void notifyOnlineStateChange(Set<String> accounts) {
    }
}
