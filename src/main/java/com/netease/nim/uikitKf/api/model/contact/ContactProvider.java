package com.netease.nim.uikitKf.api.model.contact;

/**
 * 通讯录信息提供者（由 NimUIKit 保存）。
 */
public interface ContactProvider {
}
