// Stand-in for the NetEase IM SDK's MsgAttachment: the payload a non-text message carries.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
