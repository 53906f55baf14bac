// Stand-in for the NetEase IM SDK's VideoAttachment: a video file with size, duration and a thumbnail place.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class VideoAttachment extends FileAttachment {
    private int width;
    private int height;
    private long duration;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Where the thumbnail of this video is to be written. */
    public String getThumbPathForSave() {
        return thumbPathForSave();
    }

    @Override
    String thumbPathForSave() {
        return new File(storageDir("thumb"), key() + ".jpg").getPath();
    }
}
