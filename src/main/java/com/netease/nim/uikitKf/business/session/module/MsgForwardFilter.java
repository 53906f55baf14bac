package com.netease.nim.uikitKf.business.session.module;

/**
 * 消息转发过滤器（由 NimUIKit 保存）。
 */
public interface MsgForwardFilter {
}
