/*
 * Menu dialog whose rows are collected by addItem into two index-aligned lists and turned into
 * text views when the dialog is first created. Items must therefore be added before the first
 * show; additions made after onCreate has run do not appear. Tapping a row dismisses the dialog
 * before calling that row's listener.
 */
package com.netease.nim.uikitKf.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu dialog: one row per added item; tapping a row closes the dialog and runs its listener.
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final List<String> titles = new ArrayList<>();
    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void addItem(String title, onSeparateItemClickListener listener) {
        titles.add(title);
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kit_dialog_items);
        LinearLayout items = findViewById(R.id.kit_dialog_items);
        // Converts 14 dp to pixels for the current screen; at a density of 2.0 this is 28 px on
        // every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local because the anonymous click handler cannot capture the
            // changing index i.
            final onSeparateItemClickListener listener = listeners.get(i);
            TextView item = new TextView(getContext());
            item.setText(titles.get(i));
            // Text size given this way is in sp.
            item.setTextSize(16);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick();
                }
            });
            items.addView(item);
        }
    }
}
