/*
 * Builds every dialog through show, which sets the title, message and buttons and routes both
 * button clicks and a cancel to one optional OnDialogListener. Info dialogs pass no negative
 * label, so they get a single OK button; choice and quit dialogs add a negative button. A null
 * listener still shows the dialog, and pressing a button then only dismisses it.
 */
package com.syrerio.vgtv.fin.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrerio.vgtv.fin.app.R;

/**
 * Message and choice dialogs. The listener hears the positive button, or the negative button and
 * a cancel (BACK) as negative.
 */
public class DialogUtils {

    public interface OnDialogListener {
        void onPositiveListener();

        void onNegativeListener();
    }

    public static void showInfoDialog(Context context, String message, OnDialogListener listener) {
        show(context, null, message, context.getString(android.R.string.ok), null, listener);
    }

    public static void showTvInfoDialog(Context context, String message, String title, OnDialogListener listener) {
        show(context, title, message, context.getString(android.R.string.ok), null, listener);
    }

    public static void showChoiceDialog(Context context, String message, String positive, String negative,
            OnDialogListener listener) {
        show(context, null, message, positive, negative, listener);
    }

    public static void showTvChoiceDialog(Context context, String message, String positive, String negative,
            OnDialogListener listener) {
        // Builds the same dialog as showChoiceDialog; only the method name differs.
        show(context, null, message, positive, negative, listener);
    }

    public static void showQuitDialog(Context context, OnDialogListener listener) {
        show(context, null, context.getString(R.string.string_quit_app_message),
                context.getString(R.string.string_quit_app_confirm),
                context.getString(R.string.string_quit_app_cancel), listener);
    }

    private static void show(Context context, String title, String message, String positive, String negative,
            final OnDialogListener listener) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Only the positive and negative buttons are ever set, so every click that is
                    // not BUTTON_POSITIVE comes from the negative one.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        listener.onPositiveListener();
                    } else {
                        listener.onNegativeListener();
                    }
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onClick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A button click dismisses rather than cancels the dialog, so this fires
                        // only for BACK or another cancel, never after a click; the listener hears
                        // at most one callback per dialog.
                        if (listener != null) {
                            listener.onNegativeListener();
                        }
                    }
                });
        // With no label there is no negative button, which leaves a cancel as the only way to
        // reach onNegativeListener.
        if (negative != null) {
            builder.setNegativeButton(negative, onClick);
        }
        builder.show();
    }
}
