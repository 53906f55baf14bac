// Stand-in for the NERtc SDK's beauty effect kinds.
package com.netease.lava.nertc.sdk.video;

public enum NERtcBeautyEffectType {
    kNERtcBeautyWhiten, kNERtcBeautySmooth, kNERtcBeautyFaceRuddy, kNERtcBeautyFaceSharpen
}
