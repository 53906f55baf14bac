/*
 * Only declares the callback type for locally added messages and for clearing one account's
 * messages.
 */
package com.netease.nim.uikitKf.business.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息列表面板的辅助：本地消息（加入、清空）的观察者接口。
 */
public class MessageListPanelHelper {

    public interface LocalMessageObserver {
        void onAddMessage(IMMessage message);

        void onClearMessages(String account);
    }
}
