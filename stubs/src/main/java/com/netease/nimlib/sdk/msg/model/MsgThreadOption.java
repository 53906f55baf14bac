// Stand-in for the NetEase IM SDK's MsgThreadOption: the thread a message replies to (passed through only).
package com.netease.nimlib.sdk.msg.model;

public class MsgThreadOption {
}
