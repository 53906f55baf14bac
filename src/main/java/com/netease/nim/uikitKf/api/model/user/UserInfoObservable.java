package com.netease.nim.uikitKf.api.model.user;

/**
 * 用户信息变更被观察者（NimUIKit 只把它交给调用方）。
 */
public class UserInfoObservable {
}
