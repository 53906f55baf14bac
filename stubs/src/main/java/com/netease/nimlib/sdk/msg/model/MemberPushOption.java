// Stand-in for the NetEase IM SDK's MemberPushOption: team member push settings of a message (passed through only).
package com.netease.nimlib.sdk.msg.model;

public class MemberPushOption {
}
