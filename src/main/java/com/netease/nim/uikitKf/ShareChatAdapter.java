/*
 * Adapter that shows each DqhhChatBean as one list row with its nickname and an icon chosen from
 * its platform id. getView inflates item_share_list only when no recycled view is offered and
 * rewrites both the text and the icon on every call. getItemId returns the position itself.
 */
package com.netease.nim.uikitKf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.melriza.tcpnim.bean.DqhhChatBean;

import java.util.List;

public class ShareChatAdapter extends BaseAdapter {
    private Context context;
    private List<DqhhChatBean> mList;
    public ShareChatAdapter(Context context, List<DqhhChatBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The list is read directly, so changes made to it by the caller show up after the adapter
        // is told the data changed.
        return mList.size();
    }

    @Override
    public DqhhChatBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent the layout params of the row root are ignored and the ListView
            // supplies defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_list, null);
        }
        TextView textView = convertView.findViewById(R.id.tv_name);
        ImageView imageView = convertView.findViewById(R.id.iv_icon);
        textView.setText(mList.get(position).getNickName());
        imageView.setBackground(getBackground(mList.get(position).getPlatformId()));
        return convertView;
    }

    /**
     * platformId must not be null, since a string switch on null throws NullPointerException; any
     * unlisted id gets the same icon as "wangting".
     */
    private Drawable getBackground(String platformId) {
        Drawable backdrawble = null;
        switch (platformId){
            case "androidnew":
                backdrawble=context.getResources().getDrawable(R.mipmap.icon_android );
                break;
            case "iosnew":
                backdrawble=context.getResources().getDrawable(R.mipmap.icon_ios);
                break;
            case "weixin":
                backdrawble=context.getResources().getDrawable(R.mipmap.icon_weixin);
                break;
            case "weibo":
                backdrawble=context.getResources().getDrawable(R.mipmap.icon_weibo);
                break;
            case "wangting":
                backdrawble=context.getResources().getDrawable(R.mipmap.icon_wangting);
                break;
                default: backdrawble=context.getResources().getDrawable(R.mipmap.icon_wangting);
        }
        return backdrawble;
    }
}
