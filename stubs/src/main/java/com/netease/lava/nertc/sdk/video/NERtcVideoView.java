// Stand-in for the NERtc SDK's video canvas: a plain View the engine binds a local or remote stream to.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NERtcVideoView extends View {
    private boolean mediaOverlay;
    /** 0 = fit the whole picture inside the view. */
    private int scalingType;

    public NERtcVideoView(Context context) {
        super(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is only stored here; in the SDK this SurfaceView-based view changes its surface's
     * layering.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mediaOverlay = isMediaOverlay;
    }

    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }
}
