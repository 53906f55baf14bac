/*
 * Reuses the grouping, header and row recycling of the picture adapter and replaces only the
 * content part: the thumbnail is hidden and the "name" from the message body is shown as text. A
 * tap opens one of two viewer activities, passing the URL, extension and file name as extras.
 */
package com.melriza.tcpnim.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.bean.PicBean;
import com.melriza.tcpnim.R;
import com.netease.nim.uikitKf.detail.WatchFileActivity;
import com.netease.nim.uikitKf.detail.WatchPdfActivity;

import java.util.List;

/**
 * 历史文件：按昵称分组，点击文件打开查看页
 */
public class ExpandableFileListViewAdapter extends ExpandablePicListViewAdapter {

    public ExpandableFileListViewAdapter(Context context, List<PicBean> mList) {
        super(context, mList);
    }

    @Override
    protected void bindContent(View view, JSONObject info, String url) {
        view.findViewById(R.id.iv_pic).setVisibility(View.GONE);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(info.getString("name"));
        String ext = info.getString("ext");
        view.findViewById(R.id.ll).setOnClickListener(v -> {
            // 与聊天页相同：文档类用文档查看页，其他用文件查看页
            Class<?> cls = ext.contains("pdf") || ext.contains("xls") || ext.contains("doc") || ext.contains("log")
                    ? WatchPdfActivity.class : WatchFileActivity.class;
            Intent it = new Intent(context, cls);
            it.putExtra("url", url);
            it.putExtra("ext", ext);
            it.putExtra("fileName", info.getString("name"));
            context.startActivity(it);
        });
    }
}
