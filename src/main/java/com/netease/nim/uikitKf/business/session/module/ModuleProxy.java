package com.netease.nim.uikitKf.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 会话界面交给消息列表、输入面板的回调。
 */
public interface ModuleProxy {

    // 发送消息（可带文件和附加数据）
    boolean sendMessage(IMMessage msg, File file, String datas);

    // 输入面板展开
    void onInputPanelExpand();

    // 收起输入面板
    void shouldCollapseInputPanel();

    // 是否允许长按消息
    boolean isLongClickEnabled();

    // 点击消息下方的附加区域
    void onItemFooterClick(IMMessage message);
}
