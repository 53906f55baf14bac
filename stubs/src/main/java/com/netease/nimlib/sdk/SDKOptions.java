// Stand-in for the NetEase IM SDK's SDKOptions: the start options of the IM client.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public String appKey;
    public MixPushConfig mixPushConfig;
}
