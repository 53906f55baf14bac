// Stand-in for the NetEase IM SDK's CustomMessageConfig: per-message delivery settings (the code only attaches defaults).
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
}
