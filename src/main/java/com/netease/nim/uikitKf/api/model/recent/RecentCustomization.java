package com.netease.nim.uikitKf.api.model.recent;

/**
 * 最近联系人列表定制（由 NimUIKit 保存）。
 */
public class RecentCustomization {
}
