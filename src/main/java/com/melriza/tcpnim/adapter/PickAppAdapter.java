/*
 * Adapter that lists AppBean application names for picking a knowledge-base application; it reads
 * the caller's list directly, so changes to that list appear once the list is refreshed.
 */
package com.melriza.tcpnim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.AppBean;

import java.util.List;

/**
 * 知识库应用选择列表
 */
public class PickAppAdapter extends BaseAdapter {
    private Context context;
    private List<AppBean> mList;

    public PickAppAdapter(Context context, List<AppBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    public int getCount() {
        return mList.size();
    }

    public AppBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to recycle; otherwise the existing view
        // just gets the new name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_app, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(mList.get(position).getApp_name());
        return convertView;
    }
}
