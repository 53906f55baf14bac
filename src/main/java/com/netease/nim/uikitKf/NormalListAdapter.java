/*
 * Adapts a list of strings for a ListView: each position shows list.get(position) in the
 * platform's simple_list_item_1 row, and the position doubles as the item id. The list is held by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package com.netease.nim.uikitKf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One line of text per string.
 */
public class NormalListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;

    public NormalListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
