// Stand-in for the NERtc SDK's timestamp watermark: font, colours (ARGB), place and box size.
package com.netease.lava.nertc.sdk.watermark;

public class NERtcTimestampWatermarkConfig {
    public int fontSize;
    public int fontColor;
    public int offsetX;
    public int offsetY;
    public int wmColor;
    public int wmWidth;
    public int wmHeight;
}
