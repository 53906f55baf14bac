/*
 * Replaces only the child rows of the text-search adapter: each child is an IMessage whose JSON
 * body holds a URL. getChildView fills the shared header, parses the body once, builds the full
 * URL with getUrl and passes both to bindContent, the hook subclasses override. Rows are recycled
 * through convertView, so every bindContent must set the visibility of both the image and the text
 * view.
 */
package com.melriza.tcpnim.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
 * 历史图片：分组同文本搜索结果（按昵称），子项是图片，点击打开查看页
 */
public class ExpandablePicListViewAdapter extends ExpandableTextListViewAdapter {

    public ExpandablePicListViewAdapter(Context context, List<PicBean> mList) {
        super(context, mList);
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

        // A sender id shorter than 18 characters puts the customer nickname before the session
        // nickname; otherwise the order is reversed.
        if (message.getFrom().length() < 18) {
            tv_title.setText(NimUIKit.getCustomerNickName() + ">" + message.getSessionNickName());
        } else {
            tv_title.setText(message.getSessionNickName() + ">" + NimUIKit.getCustomerNickName());
        }
        // sendtime is parsed as whole seconds and scaled to milliseconds, e.g. "1500" becomes
        // 1500000; a non-numeric value throws NumberFormatException.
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
        // Any URL containing "http" anywhere counts as absolute; others get the prefix, e.g.
        // "a.jpg?id=1" becomes getHisPic() + "a.jpg?id=1".
        if (!url.contains("http")) {
            url = NimUIKit.getHisPic() + url;
        }
        // The parameters are joined with "&" to whatever the URL already holds, e.g. "x?id=1" ends
        // as "x?id=1&nmcId=<id>&preview=true".
        return url + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true";
    }
}
