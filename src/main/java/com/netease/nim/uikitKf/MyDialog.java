package com.netease.nim.uikitKf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * A yes/no question: an optional title, the message and two buttons whose labels come with their
 * listeners. The texts may be set before or after show().
 */
public class MyDialog extends Dialog {

    private TextView titleTv, messageTv, yesTv, noTv;
    private String titleStr, messageStr, yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public MyDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kit_dialog_my);
        setCanceledOnTouchOutside(false);
        titleTv = findViewById(R.id.kit_dialog_title);
        messageTv = findViewById(R.id.kit_dialog_message);
        yesTv = findViewById(R.id.kit_dialog_yes);
        noTv = findViewById(R.id.kit_dialog_no);
        yesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        noTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
        bindTexts();
    }

    private void bindTexts() {
        if (titleTv == null) {
            return;
        }
        titleTv.setText(titleStr);
        titleTv.setVisibility(TextUtils.isEmpty(titleStr) ? View.GONE : View.VISIBLE);
        messageTv.setText(messageStr);
        yesTv.setText(yesStr);
        noTv.setText(noStr);
    }

    public void setTitle(String title) {
        titleStr = title;
        bindTexts();
    }

    public void setMessage(String message) {
        messageStr = message;
        bindTexts();
    }

    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        yesStr = str;
        this.yesOnclickListener = yesOnclickListener;
        bindTexts();
    }

    public void setNoOnclickListener(String str, onNoOnclickListener noOnclickListener) {
        noStr = str;
        this.noOnclickListener = noOnclickListener;
        bindTexts();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
