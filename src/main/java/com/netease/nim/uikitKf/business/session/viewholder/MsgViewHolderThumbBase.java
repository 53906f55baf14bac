/*
 * Loads a thumbnail for file-attachment messages by choosing one image source and handing it to
 * Glide.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.io.File;

/**
 * 以缩略图显示的消息（图片、视频）：有缩略图文件用它，有本地文件时由子类生成，否则按 url 加载。
 * 内容布局里要有 ImageView message_item_thumb_thumbnail。
 */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    /**
     * Found in inflateContentView, so it stays null until createView has run.
     */
    protected ImageView thumbnail;

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    // 由本地源文件得到缩略图路径，得不到返回 null
    protected abstract String thumbFromSourceFile(String path);

    @Override
    protected void inflateContentView() {
        thumbnail = findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String thumb = attachment.getThumbPath();
        // The subclass is asked only when no thumbnail path is stored and the local source file
        // exists; for example, a picture with no thumb but a present file uses that file directly.
        if (TextUtils.isEmpty(thumb) && !TextUtils.isEmpty(attachment.getPath()) && new File(attachment.getPath()).exists()) {
            thumb = thumbFromSourceFile(attachment.getPath());
        }
        // A null or empty result from the subclass falls back to the remote url.
        Object source = !TextUtils.isEmpty(thumb) ? new File(thumb) : attachment.getUrl();
        Glide.with(context).load(source).into(thumbnail);
    }
}
