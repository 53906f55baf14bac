/*
 * A rating dialog that shows ScoreBean options in a single-row grid, one column per option.
 * Tapping an option marks it as the only selected one, turns its title red and records its score
 * and forceRemark. The confirm button only notifies the listener, which reads getScore,
 * getIsRemark and getPjbzText; the cancel button dismisses the dialog.
 */
package com.netease.nim.uikitKf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MyDialog_zxzx extends Dialog {
    private Context mContext;
    private RecyclerView recycler_view;
    private EditText pjbz;
    private Button btn_qd;
    /**
     * The caller's list is shared with the adapter, so selection flags are written back into the
     * caller's beans.
     */
    private List<ScoreBean> mList;
    private RecyclerViewAdapter mAdapter;
    private GridLayoutManager mManager;
    //评价等级点击得分
    private String score = "";
    //标识该评价分值为强制评价字段
    private String isRemark = "false";
    /**
     * Five rating icons, looked up by a bean's iconIndex minus one.
     */
    private int[] iconList;

    private Button no;
    private String noStr;

    private Button yes;
    private String yesStr;

    public MyDialog_zxzx(Context context, List<ScoreBean> list) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        this.mList = list;
        iconList = new int[]{R.mipmap.icon_pj_hh, R.mipmap.icon_pj_h, R.mipmap.icon_pj_yb, R.mipmap.icon_pj_c, R.mipmap.icon_pj_hc};
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_zxzx);

        this.setCanceledOnTouchOutside(false);
        this.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog_zxzx.this.dismiss();
            }
        });
        pjbz = findViewById(R.id.pjbz);
        btn_qd = findViewById(R.id.btn_qd);
        recycler_view = findViewById(R.id.recycler_view);
        mAdapter = new RecyclerViewAdapter(mContext, mList);
        // Span count equals the option count, so all options sit in one row. The list must have at
        // least one item, because GridLayoutManager rejects a span count below 1.
        mManager = new GridLayoutManager(mContext, mList.size());
        recycler_view.setAdapter(mAdapter);
        recycler_view.setLayoutManager(mManager);

        // Confirm does not dismiss; the listener decides whether to close after reading the
        // results.
        btn_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener!=null){
                    yesOnclickListener.onYesClick();
                }
            }
        });

    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    private onYesOnclickListener yesOnclickListener;

    /**
     * The getters are valid only after show(), since pjbz is found in onCreate.
     */
    public String getPjbzText(){
        return pjbz.getText().toString();
    }

    public String getScore(){
        return score;
    }

    public String getIsRemark(){
        return isRemark;
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private Context mcontext;
        private List<ScoreBean> mDatas;

        public RecyclerViewAdapter(Context context, List<ScoreBean> list) {
            mcontext = context;
            mDatas = list;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's root layout params are not applied.
            View iteamView = LayoutInflater.from(mcontext).inflate(R.layout.item_recycler, null);
            return new ViewHolder(iteamView);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                final ViewHolder itemViewholder = (ViewHolder) holder;
                itemViewholder.title.setText(mDatas.get(position).getOption());
                // iconIndex must be a numeric string from "1" to "5". For example, "3" selects
                // iconList[2], icon_pj_yb; other values throw.
                itemViewholder.icon.setBackgroundResource(iconList[Integer.parseInt(mDatas.get(position).getIconIndex()) - 1]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: with three options and a tap on index 1, the flags
                        // become "0", "1", "0".
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (position != i) {
                                mDatas.get(i).setFlag("0");
                            } else {
                                mDatas.get(i).setFlag("1");
                            }
                        }
                        // Rebinds every row so each title colour follows the new flags.
                        mAdapter.notifyDataSetChanged();
                        score = mDatas.get(position).getScore();
                        isRemark = mDatas.get(position).getForceRemark();
                    }
                });

                // A flag of "1" marks the selected option in red; every other value shows black.
                if ("1".equals(mDatas.get(position).getFlag())) {
                    itemViewholder.title.setTextColor( ContextCompat.getColor (mcontext,R.color.recycler_red));
                } else {
                    itemViewholder.title.setTextColor(ContextCompat.getColor (mcontext,R.color.black));
                }

            }
        }

        @Override
        public int getItemCount() {
            // A null list shows no items.
            return mDatas == null ? 0 : mDatas.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item_title);
                icon = (ImageView) itemView.findViewById(R.id.item_img);
            }
        }
    }
}
