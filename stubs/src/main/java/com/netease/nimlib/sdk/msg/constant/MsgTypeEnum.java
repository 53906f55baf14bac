// Stand-in for the NetEase IM SDK's MsgTypeEnum: kind of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef,
    text,
    image,
    audio,
    video,
    location,
    notification,
    tip,
    robot
}
