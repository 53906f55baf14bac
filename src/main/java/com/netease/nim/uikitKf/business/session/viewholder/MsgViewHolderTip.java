/*
 * Shows a tip message as centered text. Because isMiddleItem returns true, the base frame hides
 * the avatars and name, drops the bubble and centers the row, and bindContentView puts the message
 * content into the single text view.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 提示消息：居中的一行灰字。
 */
public class MsgViewHolderTip extends MsgViewHolderBase {

    private TextView tipText;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_tip;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void inflateContentView() {
        tipText = findViewById(R.id.message_item_tip_text);
    }

    @Override
    protected void bindContentView() {
        tipText.setText(message.getContent());
    }
}
