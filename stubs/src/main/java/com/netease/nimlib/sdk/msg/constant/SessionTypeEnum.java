// Stand-in for the NetEase IM SDK's SessionTypeEnum: kind of a conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P,
    Team,
    ChatRoom
}
