/*
 * Binds an audio message row: the duration from its AudioAttachment, and the converted text that
 * VoiceTrans caches in NimUIKit.textMap under the message content. A click hands the message to
 * the shared MessageAudioControl, which stops any other clip first.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.business.session.audio.MessageAudioControl;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

/**
 * 语音消息：显示时长和转出的文字（NimUIKit.textMap），点击播放。
 */
public class MsgViewHolderAudio extends MsgViewHolderBase {

    private TextView durationText;
    private TextView transText;

    public MsgViewHolderAudio(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    protected void inflateContentView() {
        durationText = findViewById(R.id.message_item_audio_duration);
        transText = findViewById(R.id.message_item_audio_text);
    }

    @Override
    protected void bindContentView() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        // 时长以毫秒计，四舍五入到秒
        durationText.setText((attachment.getDuration() + 500) / 1000 + "\"");
        String text = NimUIKit.textMap.get(message.getContent());
        // Missing or empty text hides the line. Text fetched later appears only when the row is
        // bound again.
        transText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        transText.setText(text);
    }

    @Override
    protected void onItemClick() {
        MessageAudioControl.getInstance(context).startPlayAudio(message);
    }
}
