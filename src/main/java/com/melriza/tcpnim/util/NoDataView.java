/*
 * A LinearLayout that inflates the empty-state layout into itself and hands out its image, text
 * and refresh button, so callers fill in the content and attach handlers. Every constructor chains
 * into the three-argument one, so initView runs exactly once per instance whether the view is
 * built in code or from XML.
 */
package com.melriza.tcpnim.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriza.tcpnim.R;

public class NoDataView extends LinearLayout{

    private ImageView no_data_img;
    private TextView no_data_text;
    private Button refresh_data;
    private Context mContext;

    public NoDataView(Context context) {
        this(context, null);
    }

    // 当 NoDataView 在 xml 中使用,就会调用该构造函数
    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * 加载布局 View
     */
    private void initView() {
        // Passing this with attachToRoot true makes the inflated views children of this layout, so
        // the lookups below search only its own subtree.
        LayoutInflater.from(mContext).inflate(R.layout.view_no_data, this, true);
        no_data_img=(ImageView)findViewById(R.id.no_data_img);
        no_data_text=(TextView)findViewById(R.id.no_data_text);
        refresh_data=(Button)findViewById(R.id.refresh_data);
    }

    public ImageView getNo_data_img() {
        return no_data_img;
    }
    public TextView getNo_data_text() {
        return no_data_text;
    }

    public Button getRefresh_data() {
        return refresh_data;
    }
}
