/*
 * Binds text-search results to an expandable list. Each PicBean is a group row showing a nickname
 * and its message count, and each IMessage in that bean's message list is a child row. A child row
 * shows a channel icon, a title ordered by sender, a formatted send time and the message body.
 * Groups and children are looked up purely by position in mList and each bean's message list.
 * Tapping a child stores the session id, nickname and channel in NimUIKit, then starts
 * HistoryChatActivity with the message body.
 */
package com.melriza.tcpnim.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.PicBean;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.util.sys.TimeUtil;
import com.netease.nim.uikitKf.historyMessage.HistoryChatActivity;

import java.util.List;

public class ExpandableTextListViewAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * The caller's list is kept by reference, not copied, so the caller owns its contents and
     * every count and lookup below reads it directly.
     */
    List<PicBean> mList;
    LayoutInflater minflater;

    public ExpandableTextListViewAdapter(Context context, List<PicBean> mList) {
        this.context = context;
        this.mList = mList;
        minflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every bean has a non-null message list, since its size is taken directly.
        return mList.get(groupPosition).getMessageList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getMessageList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group, so they repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever the data changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered, so every view below must be set again on each
        // call or it would keep values from another group.
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.item_pic_group, parent, false);
        }

        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_count = convertView.findViewById(R.id.tv_count);

        ImageView iv_arrow = convertView.findViewById(R.id.iv_arrow);

        tv_name.setText(mList.get(groupPosition).getNickName());
        // Concatenating with an empty string turns the int count into text, so setText receives a
        // String and not an int that would be read as a resource id.
        tv_count.setText("" + mList.get(groupPosition).getMessageList().size());

        if (isExpanded) {
            iv_arrow.setBackground(context.getResources().getDrawable(R.mipmap.icon_arrow_down));
        } else {
            iv_arrow.setBackground(context.getResources().getDrawable(R.mipmap.icon_arrow));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.item_text_child, parent, false);
        }

        LinearLayout ll = convertView.findViewById(R.id.ll);
        ImageView iv_channel = convertView.findViewById(R.id.iv_channel);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        TextView tv_time = convertView.findViewById(R.id.tv_time);
        TextView tv_content = convertView.findViewById(R.id.tv_content);

        // Every field is read by position from the same message, so group and child positions must
        // match the lists at the moment of the call.
        String sendTime = mList.get(groupPosition).getMessageList().get(childPosition).getSendtime();

        String from = mList.get(groupPosition).getMessageList().get(childPosition).getFrom();    //用户编码
        final String sessionNickname = mList.get(groupPosition).getMessageList().get(childPosition).getSessionNickName();
        String channel = mList.get(groupPosition).getMessageList().get(childPosition).getPaltformId();
        String body = mList.get(groupPosition).getMessageList().get(childPosition).getMsgContent();

        iv_channel.setBackground(getBackground(channel));
        // Sender codes shorter than 18 characters put the customer nickname first
        // (customer>session); longer ones put the session nickname first. A 10-character code
        // gives customer>session, and a 20-character code gives session>customer.
        if (from.length() < 18) {
            tv_title.setText(NimUIKit.getCustomerNickName() + ">" + sessionNickname);
        } else {
            tv_title.setText(sessionNickname + ">" + NimUIKit.getCustomerNickName());
        }

        // sendtime is a string of seconds, converted to milliseconds before formatting, so "120"
        // becomes 120000. A non-numeric or null value makes parseLong throw.
        tv_time.setText(TimeUtil.getTimeShowString(Long.parseLong(sendTime) * 1000, true));
        tv_content.setText(body);

        // Child rows are not selectable (see isChildSelectable), so taps are handled by this
        // listener on the inner layout.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session id is the history chat id with every occurrence of the current
                // account removed: account "a1" and chat id "a1b2" give "b2". All three session
                // values are set before the activity is started.
                NimUIKit.setSessionId(mList.get(groupPosition).getMessageList().get(childPosition).getHisChatId().replace(NimUIKit.getAccount(), ""));
                NimUIKit.setSessionNickname(sessionNickname);
                NimUIKit.setSessionChannel(mList.get(groupPosition).getMessageList().get(childPosition).getPaltformId());
                Intent intent = new Intent(context, HistoryChatActivity.class);
                intent.putExtra("body", mList.get(groupPosition).getMessageList().get(childPosition).getBody());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list from handling child taps itself; navigation comes only
        // from the layout listener in getChildView.
        return false;
    }

    /**
     * platformId must be non-null, since a switch on a null String throws NullPointerException. Unknown
     * channels fall back to the same icon as "wangting".
     */
    private Drawable getBackground(String platformId) {
        Drawable drawable;
        switch (platformId) {
            case "iosnew":
                drawable = context.getResources().getDrawable(R.mipmap.icon_ios);
                break;
            case "androidnew":
                drawable = context.getResources().getDrawable(R.mipmap.icon_android);
                break;
            case "weixin":
                drawable = context.getResources().getDrawable(R.mipmap.icon_weixin);
                break;
            case "weibo":
                drawable = context.getResources().getDrawable(R.mipmap.icon_weibo);
                break;
            case "wangting":
                drawable = context.getResources().getDrawable(R.mipmap.icon_wangting);
                break;
            default:
                drawable = context.getResources().getDrawable(R.mipmap.icon_wangting);
                break;
        }

        return drawable;
    }
}
