/*
 * Confirmation dialog for handing a session to the chosen agent; the callers provide the button
 * labels and listeners before show, and onCreate fills in a fixed title and message.
 */
package com.melriza.tcpnim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melriza.tcpnim.R;

/**
 * 会话转接确认
 */
public class DialogHhzjqr extends Dialog {

    private String yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public DialogHhzjqr(Context context) {
        super(context);
    }

    /**
     * Stored only; onCreate applies it, so it must be called before the dialog is first shown.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText("会话转接");
        ((TextView) findViewById(R.id.tv_message)).setText("确认将当前会话转接给所选坐席？");
        Button yes = findViewById(R.id.btn_yes);
        Button no = findViewById(R.id.btn_no);
        yes.setText(yesStr);
        no.setText(noStr);
        // Clicks do not close the dialog; the listener decides what happens.
        yes.setOnClickListener(v -> yesOnclickListener.onYesClick());
        no.setOnClickListener(v -> noOnclickListener.onNoClick());
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
