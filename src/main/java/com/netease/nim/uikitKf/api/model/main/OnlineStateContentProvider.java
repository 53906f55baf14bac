package com.netease.nim.uikitKf.api.model.main;

/**
 * 在线状态显示内容提供者（由 NimUIKit 保存）。
 */
public interface OnlineStateContentProvider {
}
