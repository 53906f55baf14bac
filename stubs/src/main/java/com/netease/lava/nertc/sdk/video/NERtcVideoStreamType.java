// Stand-in for the NERtc SDK's video stream kind (main camera stream).
package com.netease.lava.nertc.sdk.video;

public enum NERtcVideoStreamType {
    kNERtcVideoStreamTypeMain
}
