/*
 * Immutable holder passed to actions, the input bar and the list. Because every field is final,
 * InputPanel.reload swaps in a whole new Container instead of changing one.
 */
package com.netease.nim.uikitKf.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 会话界面各模块共用的上下文：所在界面、对方帐号、会话类型和界面提供的回调（proxySend 未用）。
 */
public class Container {

    public final Activity activity;

    public final String account;

    public final SessionTypeEnum sessionType;

    /**
     * Actions and the input bar send all their messages through this proxy.
     */
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy, boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
