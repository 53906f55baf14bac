/*
 * The setters only store strings and listeners in fields; onCreate, which runs on the first
 * show(), copies them into the views, so changing a text after the dialog has been shown once
 * doesn't change what is displayed. Clicks call the stored listeners and don't close the dialog by
 * themselves, so each listener decides whether to dismiss it.
 */
package com.netease.nim.uikitKf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * A yes/no question: an optional title, the message and two buttons whose labels come with their
 * listeners. The texts are set before show().
 */
public class MyDialog extends Dialog {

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
        // A tap outside doesn't close the dialog; only the buttons, through their listeners, or
        // Back can.
        setCanceledOnTouchOutside(false);
        TextView titleTv = findViewById(R.id.kit_dialog_title);
        TextView yesTv = findViewById(R.id.kit_dialog_yes);
        TextView noTv = findViewById(R.id.kit_dialog_no);
        titleTv.setText(titleStr);
        // An empty or null title hides the title row, leaving the message at the top.
        titleTv.setVisibility(TextUtils.isEmpty(titleStr) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.kit_dialog_message)).setText(messageStr);
        yesTv.setText(yesStr);
        noTv.setText(noStr);
        yesTv.setOnClickListener(v -> yesOnclickListener.onYesClick());
        noTv.setOnClickListener(v -> noOnclickListener.onNoClick());
    }

    /**
     * An overload for String that only records the text, unlike Dialog.setTitle(CharSequence),
     * which would update the window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        yesStr = str;
        this.yesOnclickListener = yesOnclickListener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener noOnclickListener) {
        noStr = str;
        this.noOnclickListener = noOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
