package com.netease.nim.uikitKf.api.model.contact;

/**
 * 通讯录点击事件监听（由 NimUIKit 保存）。
 */
public interface ContactEventListener {
}
