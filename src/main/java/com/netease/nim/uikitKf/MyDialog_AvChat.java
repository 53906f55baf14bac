/*
 * A dialog that cannot be cancelled and shows the item_dialog_avchat layout, forwarding its single
 * button click to a listener the caller sets. After show() has run onCreate, the caller can reveal
 * tv_pdrs and set its text.
 */
package com.netease.nim.uikitKf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MyDialog_AvChat extends Dialog{

    private TextView yes;
    private TextView tv_fmts,tv_pdrs;

    public MyDialog_AvChat(Context context) {
        super(context, R.style.MyDialog1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_avchat);

        // Neither an outside touch nor the back key closes it, so closing is up to whoever handles
        // onYesClick.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initView();
        initEvent();
    }

    private void initEvent() {

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener!=null){
                    yesOnclickListener.onYesClick();
                }
            }
        });
    }

    private void initView() {

        // The view with id tv_cancle serves as the dialog's only button.
        yes = findViewById(R.id.tv_cancle);
        tv_fmts = findViewById(R.id.tv_fmts);
        tv_pdrs = findViewById(R.id.tv_pdrs);
    }

    /**
     * Call this and setTv_pdrsText only after show(), because tv_pdrs is looked up in onCreate.
     */
    public void setTv_pdrsShow(){
        tv_pdrs.setVisibility(View.VISIBLE);
    }

    public void setTv_pdrsText(String tv_pdrs_text){

        tv_pdrs.setText(tv_pdrs_text);
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    private onYesOnclickListener yesOnclickListener;


    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }
}
