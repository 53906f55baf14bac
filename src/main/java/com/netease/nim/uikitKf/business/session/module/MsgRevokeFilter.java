/*
 * A one-method callback that judges each message on its own.
 */
package com.netease.nim.uikitKf.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息撤回过滤器：返回 true 的消息不能撤回。
 */
public interface MsgRevokeFilter {
    boolean shouldIgnore(IMMessage message);
}
