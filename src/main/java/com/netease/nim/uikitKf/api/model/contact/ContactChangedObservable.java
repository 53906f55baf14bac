package com.netease.nim.uikitKf.api.model.contact;

/**
 * 通讯录变更被观察者（NimUIKit 只把它交给调用方）。
 */
public class ContactChangedObservable {
}
