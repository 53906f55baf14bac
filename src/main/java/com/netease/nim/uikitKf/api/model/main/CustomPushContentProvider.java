/*
 * Two per-message hooks for an outgoing IMMessage: the push text and an extra key-value payload.
 */
package com.netease.nim.uikitKf.api.model.main;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 自定义推送内容：发送消息前由会话界面询问。
 */
public interface CustomPushContentProvider {
    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}
