/*
 * Builds and binds the shared frame of one chat message row in the message list. createView
 * inflates the frame layout, inflates the subclass content layout into its content container, then
 * lets the subclass find its views. bind sets the time, highlight, avatar initial, name,
 * alignment, bubble, send status and read label, then calls bindContentView last. Subclasses
 * supply the content layout and its binding, and may override click handling, head image
 * visibility, centered layout and bubble backgrounds. The adapter must be a MsgAdapter, because
 * event, time, progress and read lookups all go through that cast.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.business.session.module.list.MsgAdapter;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条消息的公共外框（时间、头像、昵称、内容区、发送中/失败、已读），
 * 收到的消息在左、发出的在右；内容区由子类的布局填充和绑定。
 */
public abstract class MsgViewHolderBase implements BaseMultiItemFetchLoadAdapter.ItemBinder<IMMessage> {

    /**
     * Kept as the generic adapter type; getMsgAdapter casts it whenever MsgAdapter-only calls are
     * needed.
     */
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    /**
     * Holds the item bound most recently; the listeners created in createView read it when an
     * event fires, so they act on whatever message the recycled view shows at that moment.
     */
    protected IMMessage message;
    /**
     * Shared with subclasses so they can attach the same long-press handling to their own content
     * views.
     */
    protected View.OnLongClickListener longClickListener;

    private TextView timeText;
    private LinearLayout row;
    private LinearLayout body;
    private TextView avatarLeft;
    private TextView avatarRight;
    private TextView nameText;
    private LinearLayout contentRow;
    private FrameLayout contentContainer;
    private View progressBar;
    private TextView progressText;
    private TextView alertButton;
    private TextView readLabel;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    // 内容区布局
    protected abstract int getContentResId();

    // 找出内容区的视图
    protected abstract void inflateContentView();

    // 把 message 绑到内容区
    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    // 居中显示、不带头像和气泡的消息（提示）
    protected boolean isMiddleItem() {
        return false;
    }

    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * Searches only inside the inflated frame, so it must not be called before createView has set
     * view.
     */
    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    protected MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        timeText = findViewById(R.id.message_item_time);
        row = findViewById(R.id.message_item_row);
        body = findViewById(R.id.message_item_body);
        avatarLeft = findViewById(R.id.message_item_portrait_left);
        avatarRight = findViewById(R.id.message_item_portrait_right);
        nameText = findViewById(R.id.message_item_nickname);
        contentRow = findViewById(R.id.message_item_content_row);
        contentContainer = findViewById(R.id.message_item_content);
        progressBar = findViewById(R.id.message_item_progress);
        progressText = findViewById(R.id.message_item_progress_text);
        alertButton = findViewById(R.id.message_item_alert);
        readLabel = findViewById(R.id.message_item_read);
        // Attaches the content layout to the container before inflateContentView runs, so the
        // subclass lookups can find its views.
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        inflateContentView();

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MsgAdapter.ViewHolderEventListener listener = getMsgAdapter().getEventListener();
                // Returns false, leaving the press unconsumed, when no event listener is
                // registered.
                return listener != null && listener.onViewHolderLongClick(v, view, message);
            }
        };
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        contentContainer.setOnLongClickListener(longClickListener);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMsgAdapter().getEventListener() != null) {
                    getMsgAdapter().getEventListener().onFailedBtnClick(message);
                }
            }
        });
        return view;
    }

    @Override
    public void bind(IMMessage item, int position) {
        // Set first, because isReceivedMessage and every listener below read this field.
        message = item;
        MsgAdapter msgAdapter = getMsgAdapter();
        boolean received = isReceivedMessage();
        boolean middle = isMiddleItem();

        timeText.setVisibility(msgAdapter.needShowTime(message) ? View.VISIBLE : View.GONE);
        timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(message.getTime())));
        // 历史记录搜索命中的那条消息（getAttachStr 为 "true"）标出底色
        view.setBackgroundColor("true".equals(message.getAttachStr()) ? Color.parseColor("#FFF3C4") : Color.TRANSPARENT);

        String name = received ? NimUIKit.getSessionNickname() : NimUIKit.getCustomerNickName();
        // Uses the first character of the name, or a fixed fallback character chosen by direction
        // when the name is null or empty; for example, a name "abc" gives "a".
        String initial = name != null && !name.isEmpty() ? name.substring(0, 1) : (received ? "访" : "客");
        avatarLeft.setText(initial);
        // Both avatars carry the same text; the visibility rules below show at most one of them,
        // and none for centered items.
        avatarRight.setText(initial);
        avatarLeft.setVisibility(!middle && received && isShowHeadImage() ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!middle && !received && isShowHeadImage() ? View.VISIBLE : View.GONE);
        nameText.setVisibility(middle ? View.GONE : View.VISIBLE);
        nameText.setText(name);

        int gravity = middle ? Gravity.CENTER_HORIZONTAL : (received ? Gravity.START : Gravity.END);
        row.setGravity(gravity);
        body.setGravity(gravity);
        // 状态视图放在内容靠里的一侧
        contentRow.removeView(contentContainer);
        contentRow.addView(contentContainer, received ? 0 : contentRow.getChildCount());
        if (middle) {
            contentContainer.setBackground(null);
        } else {
            contentContainer.setBackgroundResource(received ? leftBackground() : rightBackground());
        }

        boolean sending = message.getStatus() == MsgStatusEnum.sending;
        Float progress = msgAdapter.getProgress(message);
        progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
        // The percentage shows only while sending and when the adapter reports progress; for
        // example, 0.456 becomes (int) 45.6 and is shown as "45%".
        progressText.setVisibility(sending && progress != null ? View.VISIBLE : View.GONE);
        if (progress != null) {
            progressText.setText((int) (progress * 100) + "%");
        }
        alertButton.setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        // Only a sent, non-centered message whose uuid equals the adapter's stored uuid shows the
        // read label, so one uuid at a time is marked.
        readLabel.setVisibility(!middle && !received && message.getUuid() != null
                && message.getUuid().equals(msgAdapter.getUuid()) ? View.VISIBLE : View.GONE);

        // Runs after the frame is set up, so subclasses see the final message and layout state.
        bindContentView();
    }
}
