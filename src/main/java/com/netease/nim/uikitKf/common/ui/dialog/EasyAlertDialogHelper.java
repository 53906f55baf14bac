/*
 * Creates an AlertDialog with fixed OK and cancel buttons whose clicks forward to the given
 * listener; it does not show the dialog.
 */
package com.netease.nim.uikitKf.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds OK/cancel questions; the caller shows them.
 */
public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * Leaving the dialog by back press or outside touch calls neither listener method, since no
     * cancel listener is set. A null title leaves the dialog without a title.
     */
    public static AlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable, final OnDialogActionListener listener) {
        // Button clicks also dismiss the dialog, as AlertDialog does for its standard buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.doOkAction();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.doCancelAction();
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
