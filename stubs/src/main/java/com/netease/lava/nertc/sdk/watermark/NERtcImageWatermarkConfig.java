// Stand-in for the NERtc SDK's image watermark: frames shown in turn at fps, in place and size given.
package com.netease.lava.nertc.sdk.watermark;

import android.graphics.Bitmap;

public class NERtcImageWatermarkConfig {
    public Bitmap[] images;
    public int imageWidth;
    public int imageHeight;
    public int offsetX;
    public int offsetY;
    public int fps;
    public boolean loop;
}
