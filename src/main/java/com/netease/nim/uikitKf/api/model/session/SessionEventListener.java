package com.netease.nim.uikitKf.api.model.session;

/**
 * 会话窗口消息收发事件监听（由 NimUIKit 保存）。
 */
public interface SessionEventListener {
}
