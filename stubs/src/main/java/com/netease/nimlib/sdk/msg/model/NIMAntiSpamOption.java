// Stand-in for the NetEase IM SDK's NIMAntiSpamOption: content-check settings of a message (passed through only).
package com.netease.nimlib.sdk.msg.model;

public class NIMAntiSpamOption {
}
