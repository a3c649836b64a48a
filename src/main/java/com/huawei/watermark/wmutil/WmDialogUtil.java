/*
 * Shows a permission prompt. showOnlyPermissionDialog inflates a layout looked up by name and
 * makes the dialog non-cancelable, then hands the builder to setDialogMessage, which wires the
 * Allow and Deny callbacks and shows the dialog. The positive callback runs on Allow, and the
 * negative callback runs on Deny or on cancellation. Volume keys are consumed while the dialog is
 * up, and either callback may be null.
 */
package com.huawei.watermark.wmutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.watermark.R;

public class WmDialogUtil {
    /**
     * Attaches listeners to the caller's builder and returns the dialog created and shown by
     * builder.show(), so the builder must be fully configured before this call.
     */
    private static AlertDialog setDialogMessage(int positiveMessageId, int negativeMessageId, Runnable doPositive, Runnable doNegative, AlertDialog.Builder builder) {
        builder.setPositiveButton(positiveMessageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (doPositive != null) {
                    doPositive.run();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (doNegative != null) {
                    doNegative.run();
                }
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallow volume key presses while the dialog is shown
                return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            }
        });

        // With no negative callback, no Deny button is added, which leaves Allow as the only
        // button.
        if (doNegative != null) {
            builder.setNegativeButton(negativeMessageId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog == null) {
                        return;
                    }
                    if (doNegative != null) {
                        doNegative.run();
                    }
                    dialog.dismiss();
                }
            });
        }
        return builder.show();
    }

    public static AlertDialog showOnlyPermissionDialog(Activity parentActivity, Runnable doPositive, Runnable doNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View layoutView = inflater.inflate(WMResourceUtil.getLayoutId(parentActivity, "wm_jar_dialog_message_layout_oversea"), null);
        // If inflation yields null, no dialog is shown and the caller receives null, so callers
        // must check the result.
        if (layoutView == null) {
            return null;
        }
        builder.setView(layoutView);
        // Back presses and outside touches cannot dismiss the dialog, so the user has to choose a
        // button.
        builder.setCancelable(false);
        return setDialogMessage(R.string.wm_dialog_allow, R.string.wm_dialog_deny, doPositive, doNegative, builder);
    }
}
