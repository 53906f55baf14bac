package com.netease.nim.uikitKf.api;

import com.netease.nim.uikitKf.R;

/**
 * 聊天界面配置项，NimUIKit.init 时传入，不传则用这里的默认值。
 */
public class UIKitOptions {

    /**
     * 每次加载的消息条数（与历史接口的分页条数一致）。
     */
    public int messageCountLoadOnce = 20;

    /**
     * 是否发送已读回执。
     */
    public boolean shouldHandleReceipt = false;

    /**
     * 收到的消息气泡背景。
     */
    public int messageLeftBackground = R.drawable.nim_message_bubble_left;

    /**
     * 发出的消息气泡背景。
     */
    public int messageRightBackground = R.drawable.nim_message_bubble_right;
}
