/*
 * Privacy-consent dialog. It builds its message from plain text and clickable link spans that open
 * the agreement screens. Callers set the title, the button labels and the listeners before show,
 * because onCreate reads them when the dialog is first shown.
 */
package com.melriza.tcpnim;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 隐私政策同意弹框：正文中的链接打开用户协议与第三方SDK隐私政策
 */
public class MyYsDialog extends Dialog {

    private String titleStr, yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public MyYsDialog(Context context) {
        super(context);
        // Back and outside touches cannot dismiss it, so the user must press one of the two
        // buttons.
        setCancelable(false);
    }

    /**
     * Replaces Dialog.setTitle and only stores the text; onCreate puts it in tv_title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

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
        ((TextView) findViewById(R.id.tv_title)).setText(titleStr);

        // The message is assembled in reading order, because each addLink places its span at the
        // current end of the text.
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用全员客服App！在使用前请仔细阅读");
        addLink(text, "《用户协议与隐私政策》", new Intent(getContext(), YsxyActivity.class));
        text.append("，以及");
        // Both SDK links open the same activity; the sdk extra, "0" or "1", tells them apart.
        addLink(text, "《推送服务SDK隐私政策》", new Intent(getContext(), YsxysdkActivity.class).putExtra("sdk", "0"));
        text.append("和");
        addLink(text, "《浏览服务SDK隐私政策》", new Intent(getContext(), YsxysdkActivity.class).putExtra("sdk", "1"));
        text.append("。点击“同意”即表示您已阅读并同意上述协议。");
        TextView tv_message = findViewById(R.id.tv_message);
        tv_message.setText(text);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());

        Button yes = findViewById(R.id.btn_yes);
        Button no = findViewById(R.id.btn_no);
        yes.setText(yesStr);
        no.setText(noStr);
        // Clicks only call the listener; whether the dialog closes is the listener's decision.
        yes.setOnClickListener(v -> yesOnclickListener.onYesClick());
        no.setOnClickListener(v -> noOnclickListener.onNoClick());
    }

    /**
     * The span covers exactly the appended link: with 20 characters already present and an
     * 11-character link, it spans 20 to 31. EXCLUSIVE_EXCLUSIVE keeps text appended later out of
     * the link.
     */
    private void addLink(SpannableStringBuilder text, String link, Intent intent) {
        int start = text.length();
        text.append(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getContext().startActivity(intent);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
