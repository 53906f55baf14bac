// Stand-in for the NERtc SDK's canvas watermark settings.
package com.netease.lava.nertc.sdk.watermark;

public class NERtcCanvasWatermarkConfig {
    public NERtcImageWatermarkConfig[] imageWatermarks;
    public NERtcTimestampWatermarkConfig timestampWatermark;
}
