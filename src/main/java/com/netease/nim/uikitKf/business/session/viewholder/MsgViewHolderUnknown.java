/*
 * Shows a file message as a card with the file's display name and rounded-down size, and opens the
 * file in a viewer when tapped. inflateContentView stores the three views in fields that
 * bindContentView then fills, so binding relies on those lookups having run first. On a tap,
 * onItemClick builds a full URL, stores it back on the attachment, and picks one of two viewer
 * activities by file extension.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikitKf.detail.WatchFileActivity;
import com.netease.nim.uikitKf.detail.WatchPdfActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgViewHolderUnknown extends MsgViewHolderBase {
    private RelativeLayout message_item_unsupport_container;
    private TextView message_item_unsupport_title;
    private TextView message_item_unsupport_desc;
    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected boolean isShowHeadImage() {
        // The sender's avatar is hidden in chat room sessions and shown in every other session
        // type.
        return message.getSessionType() != SessionTypeEnum.ChatRoom;
    }

    @Override
    protected void inflateContentView() {
        message_item_unsupport_container = (RelativeLayout)findViewById(R.id.message_item_unsupport_container);
        message_item_unsupport_title=(TextView)findViewById(R.id.message_item_unsupport_title);
        message_item_unsupport_desc=(TextView)findViewById(R.id.message_item_unsupport_desc);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment= (FileAttachment) message.getAttachment();
        message_item_unsupport_title.setText(attachment.getDisplayName());
        // Integer division rounds the size down. For example, 512000 bytes shows "500KB", 3500000
        // bytes shows "3MB", and anything under 1024 bytes shows "0KB".
        if (attachment.getSize()<1024*1024){
            message_item_unsupport_desc.setText(attachment.getSize()/1024+"KB");
        }else {
            message_item_unsupport_desc.setText(attachment.getSize()/(1024*1024)+"MB");
        }

    }

    @Override
    protected void onItemClick() {
        FileAttachment attachment= (FileAttachment) message.getAttachment();
        String url=attachment.getUrl();
        // A file not yet uploaded (or whose upload failed) has no URL, so there is nothing to open.
        if (url == null){
            return;
        }
        // A URL containing "http" is kept as it is. Any other URL is treated as a relative path
        // and prefixed with NimUIKit.getHisPic(). Either way the result is written back to the
        // attachment, and the intents below read it from there.
        if (url.contains("http")){
            attachment.setUrl(url);
        }else {
            attachment.setUrl(NimUIKit.getHisPic()+url);
        }
        // These are substring checks, so an extension such as "docx" also matches "doc". Both
        // branches pass the same three extras and differ only in the activity they start.
        if (attachment.getExtension().contains("pdf")||attachment.getExtension().contains("xlsx")||attachment.getExtension().contains("xls")||attachment.getExtension().contains("docx")||attachment.getExtension().contains("log")||attachment.getExtension().contains("doc")){
            Intent it=new Intent(context, WatchPdfActivity.class);
            it.putExtra("url",attachment.getUrl());
            it.putExtra("ext",attachment.getExtension());
            it.putExtra("fileName",attachment.getDisplayName());
            context.startActivity(it);
        }else {
            Intent it=new Intent(context, WatchFileActivity.class);
            it.putExtra("url",attachment.getUrl());
            it.putExtra("ext",attachment.getExtension());
            it.putExtra("fileName",attachment.getDisplayName());
            context.startActivity(it);
        }

    }
}
