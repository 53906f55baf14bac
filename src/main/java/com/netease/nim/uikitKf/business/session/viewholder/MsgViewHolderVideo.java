/*
 * Shows a video message through the thumbnail base class, which it supplies with a layout and with
 * thumbnail extraction from a source file. Tapping opens a viewer with the attachment's remote URL
 * and local path.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.content.Intent;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikitKf.common.util.media.BitmapDecoder;
import com.netease.nim.uikitKf.detail.WatchPicAndVideoActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

/**
 * 视频消息
 */
public class MsgViewHolderVideo extends MsgViewHolderThumbBase {
    public MsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_video;
    }

    @Override
    protected void onItemClick() {
        FileAttachment attachmen = (FileAttachment) message.getAttachment();
        // Either value alone is enough to open the viewer, so one of the two extras may be null.
        if (attachmen.getPath()!=null||attachmen.getUrl()!=null){
            Intent it=new Intent(context, WatchPicAndVideoActivity.class);
            it.putExtra("url",attachmen.getUrl());
            it.putExtra("path",attachmen.getPath());
            context.startActivity(it);
        }
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
        String thumbPath = videoAttachment.getThumbPathForSave();
        // The thumbnail is written to the attachment's save path. A failed extraction returns null
        // instead of that path.
        if (!BitmapDecoder.extractThumbnail(path, thumbPath)) {
            return null;
        }
        return thumbPath;
    }
}
