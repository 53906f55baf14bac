package com.melriza.tcpnim.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.PicBean;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.util.sys.TimeUtil;
import com.netease.nim.uikitKf.detail.WatchPicAndVideoActivity;
import com.netease.nim.uikitKf.roomdao.IMessage;

import java.util.List;

/**
 * 历史图片：按昵称分组，点击图片打开查看页
 */
public class ExpandablePicListViewAdapter extends BaseExpandableListAdapter {

    Context context;
    List<PicBean> mList;
    LayoutInflater minflater;

    public ExpandablePicListViewAdapter(Context context, List<PicBean> mList) {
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
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.item_pic_group, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_count = convertView.findViewById(R.id.tv_count);
        ImageView iv_arrow = convertView.findViewById(R.id.iv_arrow);

        tv_name.setText(mList.get(groupPosition).getNickName());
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
            convertView = minflater.inflate(R.layout.item_pic_child, parent, false);
        }
        IMessage message = (IMessage) getChild(groupPosition, childPosition);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        TextView tv_time = convertView.findViewById(R.id.tv_time);

        if (message.getFrom().length() < 18) {
            tv_title.setText(NimUIKit.getCustomerNickName() + ">" + message.getSessionNickName());
        } else {
            tv_title.setText(message.getSessionNickName() + ">" + NimUIKit.getCustomerNickName());
        }
        tv_time.setText(TimeUtil.getTimeShowString(Long.parseLong(message.getSendtime()) * 1000, true));

        JSONObject info = JSONObject.parseObject(message.getBody());
        bindContent(convertView, info, getUrl(info));
        return convertView;
    }

    /**
     * 图片缩略图，点击查看大图
     */
    protected void bindContent(View view, JSONObject info, String url) {
        ImageView iv_pic = view.findViewById(R.id.iv_pic);
        iv_pic.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_content).setVisibility(View.GONE);
        Glide.with(context).load(url).into(iv_pic);
        view.findViewById(R.id.ll).setOnClickListener(v -> {
            Intent it = new Intent(context, WatchPicAndVideoActivity.class);
            it.putExtra("url", url);
            it.putExtra("path", "");
            context.startActivity(it);
        });
    }

    /**
     * 与聊天页相同：相对地址加上 NimUIKit.getHisPic() 前缀
     */
    private String getUrl(JSONObject info) {
        String url = info.getString("url");
        if (!url.contains("http")) {
            url = NimUIKit.getHisPic() + url;
        }
        return url + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true";
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
