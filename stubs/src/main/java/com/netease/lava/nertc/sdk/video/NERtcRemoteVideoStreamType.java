// Stand-in for the NERtc SDK's remote stream quality choice.
package com.netease.lava.nertc.sdk.video;

public enum NERtcRemoteVideoStreamType {
    /**
     * Lacks the SDK's Low value.
     */
    kNERtcRemoteVideoStreamTypeHigh
}
