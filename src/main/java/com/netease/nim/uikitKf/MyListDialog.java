/*
 * A dialog that lists strings through NormalListAdapter and reports a tapped row's position, as a
 * decimal string, to a listener the caller sets.
 */
package com.netease.nim.uikitKf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class MyListDialog extends Dialog {
    private Context mContext;
    private View view;
    private List<String>mList;
    public ListView lv_list;
    private onItemOnclickListener onItemOnclickListener;
    public MyListDialog(Context context,List<String>list) {
        super(context, R.style.MyDialog);
        this.mContext=context;
        this.mList=list;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list_dialog);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemOnclickListener!=null){
                    // The position is sent as text, so the third row gives "2"; the handler must
                    // map it back to mList.
                    onItemOnclickListener.onItemClick(""+position);
                }
            }
        });
    }

    private void initData() {
        // An empty list leaves the ListView without an adapter, so the dialog shows no rows.
        if (mList.size()!=0){
            NormalListAdapter adapter=new NormalListAdapter(mContext,mList);
            lv_list.setAdapter(adapter);
        }
    }

    private void initView() {

        lv_list=findViewById(R.id.lv_list);
    }

    public interface onItemOnclickListener{
        public void onItemClick(String info);
    }

    /**
     * Set this before rows can be tapped; while it is null, taps are ignored.
     */
    public void setOnclickListener(onItemOnclickListener onItemOnclickListener){
        this.onItemOnclickListener=onItemOnclickListener;
    }
}
