// Stand-in for the NetEase IM SDK's MixPushConfig: the vendor push settings.
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String hwAppId;
    public String hwCertificateName;
}
