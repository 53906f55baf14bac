/*
 * Feeds a ListView with the nicknames from a list of OrgUsersBean rows and marks one row as
 * chosen, drawn in color_0090FF with its check icon shown. selectedPosition starts at 0, so the
 * first row is chosen until setSelectedPosition changes it.
 */
package com.melriza.tcpnim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.OrgUserBean;

import java.util.List;

public class RightAdapter extends BaseAdapter {
    private Context context;
    private List<OrgUserBean.OrgUsersBean> mList;
    private int hidePosition = -1;
    private int selectedPosition = 0;

    public RightAdapter(Context context, List<OrgUserBean.OrgUsersBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    public int getCount() {
        return this.mList.size();
    }

    public OrgUserBean.OrgUsersBean getItem(int position) {
        return this.mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; the list shows the change after it redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_right, null);
        }
        TextView tv_right = (TextView) convertView.findViewById(R.id.tv_right);
        // 选中项显示对号
        ImageView iv_xz = (ImageView) convertView.findViewById(R.id.iv_xz);

        tv_right.setText(mList.get(position).getUserNickName());
        // Both branches set the color and the icon visibility, because convertView may be a
        // recycled row that still shows another row's state.
        if (selectedPosition == position) {
            tv_right.setTextColor(context.getResources().getColor(R.color.color_0090FF));
            iv_xz.setVisibility(View.VISIBLE);
        } else {
            tv_right.setTextColor(context.getResources().getColor(R.color.color_333333));
            iv_xz.setVisibility(View.GONE);
        }
        return convertView;
    }
}
