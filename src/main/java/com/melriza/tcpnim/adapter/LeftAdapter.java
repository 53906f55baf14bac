/*
 * Adapter for the transfer group column. It shows each OrgUserBean's group name, and the group at
 * selectedPosition gets blue text on white while the others get grey text on a light background.
 */
package com.melriza.tcpnim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.OrgUserBean;

import java.util.List;

/**
 * 会话转接的分组列表，选中的分组白底蓝字
 */
public class LeftAdapter extends BaseAdapter {
    private Context context;
    private List<OrgUserBean> mList;
    /**
     * Starts at 0, so the first group is highlighted before any selection.
     */
    private int selectedPosition = 0;

    public LeftAdapter(Context context, List<OrgUserBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    public int getCount() {
        return mList.size();
    }

    public OrgUserBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; rows change colour when the list next redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none can be recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_left, parent, false);
        }
        TextView tv_left = convertView.findViewById(R.id.tv_left);
        tv_left.setText(mList.get(position).getGroupName());
        // Both branches set the text colour and the background, so a recycled row never keeps the
        // previous row's highlight.
        if (selectedPosition == position) {
            tv_left.setTextColor(context.getResources().getColor(R.color.color_0090FF));
            tv_left.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            tv_left.setTextColor(context.getResources().getColor(R.color.color_333333));
            tv_left.setBackgroundColor(0xFFF2F2F2);
        }
        return convertView;
    }
}
