/*
 * Shows an image message as a thumbnail through the thumbnail base class and opens a full viewer
 * on tap.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.content.Intent;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikitKf.detail.WatchPicAndVideoActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 图片消息：显示缩略图，点击看大图。
 */
public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        // 图片本身就是缩略图
        return path;
    }

    @Override
    protected void onItemClick() {
        // Passes both the remote url and the local path as extras so the viewer can pick a source;
        // the attachment must be a FileAttachment or the cast fails.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        Intent it = new Intent(context, WatchPicAndVideoActivity.class);
        it.putExtra("url", attachment.getUrl());
        it.putExtra("path", attachment.getPath());
        context.startActivity(it);
    }
}
