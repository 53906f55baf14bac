/*
 * RecyclerView adapter for the conversation, built on BaseMultiItemFetchLoadAdapter with mData
 * holding the messages. Each view type is an index into holderTypes, assigned the first time a
 * viewholder class is seen, and createBinder builds that class by reflection. The adapter also
 * keeps the set of messages that show a time header, progress values by uuid, the viewholder event
 * listener, and a uuid given from outside.
 */
package com.netease.nim.uikitKf.business.session.module.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderPicture;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderTip;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderUnknown;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderVideo;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会话消息列表的适配器：数据就是面板给的那个 List，按消息类型选 viewholder。
 * 要显示时间的消息按对象记（这些消息的 uuid 可能重复或为 null）。
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage> {

    public interface ViewHolderEventListener {
        // 长按消息
        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);

        // 点击发送失败/下载失败的提示
        void onFailedBtnClick(IMMessage resendMessage);

        // 点击消息下方的附加区域
        void onFooterClick(IMMessage message);
    }

    // 两条显示时间的消息至少相隔 5 分钟
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * A type number is a position in this list, so the numbers are stable only while this adapter
     * lives.
     */
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();
    private final Set<IMMessage> timedItems = Collections.newSetFromMap(new IdentityHashMap<IMMessage, Boolean>());
    /**
     * Keyed by uuid, so all messages with a null uuid share one entry.
     */
    private final Map<String, Float> progresses = new HashMap<>();
    private ViewHolderEventListener eventListener;
    private String uuid;

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        // container 只为与面板的调用一致，列表本身用不到
        super(recyclerView, data);
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    @Override
    protected int getViewType(IMMessage message) {
        Class<? extends MsgViewHolderBase> type = holderOf(message);
        // Example: the first text message adds MsgViewHolderText as type 0, a picture then becomes
        // type 1, and every later text message gets 0 again.
        int index = holderTypes.indexOf(type);
        if (index < 0) {
            holderTypes.add(type);
            index = holderTypes.size() - 1;
        }
        return index;
    }

    private static Class<? extends MsgViewHolderBase> holderOf(IMMessage message) {
        Object attachment = message.getAttachment();
        // A viewholder registered for the attachment's class wins over the choice by message type.
        Class<? extends MsgViewHolderBase> registered = attachment == null ? null : NimUIKitImpl.getMsgItemViewHolder(attachment.getClass());
        if (registered != null) {
            return registered;
        }
        switch (message.getMsgType()) {
            case text:
            case robot:
                return MsgViewHolderText.class;
            case image:
                return MsgViewHolderPicture.class;
            case audio:
                return MsgViewHolderAudio.class;
            case video:
                return MsgViewHolderVideo.class;
            case tip:
            case notification:
                // A custom tip viewholder, when one is set, replaces the default one for both tips
                // and notifications.
                return NimUIKitImpl.getTipMsgViewHolder() != null ? NimUIKitImpl.getTipMsgViewHolder() : MsgViewHolderTip.class;
            default:
                // 文件消息（类型 undef，附件是文件）显示为文件卡片，其余只显示文字提示
                return attachment instanceof FileAttachment ? MsgViewHolderUnknown.class : MsgViewHolderTip.class;
        }
    }

    @Override
    protected ItemBinder<IMMessage> createBinder(int viewType) {
        try {
            // Each viewholder class needs a public constructor that takes
            // BaseMultiItemFetchLoadAdapter, like MsgViewHolderAudio has; otherwise this throws
            // IllegalStateException.
            return holderTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderTypes.get(viewType), e);
        }
    }

    /**
     * 重新计算 messages 中哪些显示时间。fromStart 为 true 时从 messages 的第一条算起，
     * 否则接着当前列表里最后一条显示时间的消息算；update 为 true 时刷新列表。
     */
    public void updateShowTimeItem(List<IMMessage> messages, boolean fromStart, boolean update) {
        // With no earlier timed message, the anchor is null and the first message always gets a
        // time.
        IMMessage anchor = fromStart ? null : lastTimedItem(messages);
        for (IMMessage message : messages) {
            // Example: with the anchor at 10:00 and messages at 10:03, 10:06 and 10:08, the 10:03
            // message is too close; 10:06 is 6 minutes after the anchor, so it is timed and
            // becomes the new anchor; 10:08 is only 2 minutes after that. Messages that fail the
            // check are removed from the set, so running this again clears stale marks.
            if (anchor == null || message.getTime() - anchor.getTime() >= SHOW_TIME_INTERVAL) {
                timedItems.add(message);
                anchor = message;
            } else {
                timedItems.remove(message);
            }
        }
        if (update) {
            notifyDataSetChanged();
        }
    }

    /**
     * Searches from the end of the list, skipping messages that are being recalculated, so the
     * anchor is the latest time header that still stands.
     */
    private IMMessage lastTimedItem(List<IMMessage> excluded) {
        for (int i = mData.size() - 1; i >= 0; i--) {
            IMMessage item = mData.get(i);
            if (timedItems.contains(item) && !excluded.contains(item)) {
                return item;
            }
        }
        return null;
    }

    public boolean needShowTime(IMMessage message) {
        return timedItems.contains(message);
    }

    /**
     * 删除一条消息（同一对象，或 uuid 相同）。isRelocateTime 时它的时间移给下一条。
     */
    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        for (int i = 0; i < mData.size(); i++) {
            IMMessage item = mData.get(i);
            // Only the first match is removed.
            if (item == message || (item.getUuid() != null && item.getUuid().equals(message.getUuid()))) {
                mData.remove(i);
                // A timed message that is deleted hands its time to the message that moved into
                // its slot. Deleting the last message hands it to nothing.
                if (timedItems.remove(item) && isRelocateTime && i < mData.size()) {
                    timedItems.add(mData.get(i));
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void putProgress(IMMessage message, float progress) {
        progresses.put(message.getUuid(), progress);
    }

    public Float getProgress(IMMessage message) {
        return progresses.get(message.getUuid());
    }

    /**
     * 对方已读到的那条消息。
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
