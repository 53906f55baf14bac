package com.netease.nim.uikitKf.api.model.main;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 多端在线状态变化被观察者：通知时把变化的帐号集合交给每个已注册的观察者。
 */
public class OnlineStateChangeObservable {

    private final List<Observer<Set<String>>> observers = new ArrayList<>();

    public synchronized void registerOnlineStateChangeListeners(Observer<Set<String>> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public synchronized void notifyOnlineStateChange(Set<String> accounts) {
        for (Observer<Set<String>> observer : new ArrayList<>(observers)) {
            observer.onEvent(accounts);
        }
    }
}
