package com.netease.nim.uikitKf.api.model.session;

/**
 * 会话界面定制（会话界面和输入面板只传递它）。
 */
public class SessionCustomization {
}
