package com.android.gallery3d.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.ui.HwCustomProgressDialog;

import java.util.Optional;

/**
 * Makes the dialogs menu operations show while they run: wait (spinner) dialogs and progress
 * dialogs with a cancel button.
 */
public final class MenuExecutorFactoryUtils {
    private static final String TAG = "MenuExecutorFactoryUtils";

    private MenuExecutorFactoryUtils() {
    }

    /**
     * How an operation shows its progress: a plain progress dialog, or the paste dialog that can
     * be cancelled.
     */
    public enum Style {
        NORMAL_STYLE,
        PASTE_STYLE
    }

    /**
     * A shown spinner dialog with the message; empty when the window can't show it.
     */
    public static Optional<HwCustomProgressDialog> createWaitDialog(Context context, CharSequence title,
            CharSequence message, boolean isIndeterminate, boolean isCancelable) {
        if (context == null) {
            return Optional.empty();
        }
        HwCustomProgressDialog dialog = new HwCustomProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(isIndeterminate);
        dialog.setCancelable(isCancelable);
        dialog.setProgressStyle(HwCustomProgressDialog.STYLE_SPINNER);
        return show(dialog);
    }

    /**
     * A shown spinner dialog the back key reaches through the key listener.
     */
    public static Optional<Dialog> createCancelableWaitDialog(Context context, DialogInterface.OnKeyListener listener) {
        if (context == null) {
            return Optional.empty();
        }
        HwCustomProgressDialog dialog = new HwCustomProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(listener);
        return show(dialog).map(shown -> shown);
    }

    /**
     * A horizontal progress dialog with a cancel button; the caller shows it.
     */
    public static HwCustomProgressDialog createCancelAbleCustomProgressDialog(Context context, String message,
            DialogInterface.OnKeyListener listener) {
        HwCustomProgressDialog dialog = new HwCustomProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(HwCustomProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (listener != null) {
            dialog.setOnKeyListener(listener);
        }
        return dialog;
    }

    /**
     * As above, shown, with onCancel run when its cancel button is pressed.
     */
    public static Optional<HwCustomProgressDialog> createCancelableCustomProgressDialog(Context context,
            String message, DialogInterface.OnKeyListener listener, Runnable onCancel) {
        if (context == null) {
            return Optional.empty();
        }
        HwCustomProgressDialog dialog = createCancelAbleCustomProgressDialog(context, message, listener);
        Optional<HwCustomProgressDialog> shown = show(dialog);
        shown.map(HwCustomProgressDialog::getCancelButton).ifPresent(button -> button.setOnClickListener(view -> {
            if (onCancel != null) {
                onCancel.run();
            }
            dialog.dismiss();
        }));
        return shown;
    }

    /**
     * A progress dialog of the style (HwCustomProgressDialog.STYLE_...) with the message; the
     * caller shows it.
     */
    public static HwCustomProgressDialog create(Context context, int messageResId, int style) {
        HwCustomProgressDialog dialog = new HwCustomProgressDialog(context);
        dialog.setMessage(context.getString(messageResId));
        dialog.setProgressStyle(style);
        dialog.setCancelable(false);
        return dialog;
    }

    private static Optional<HwCustomProgressDialog> show(HwCustomProgressDialog dialog) {
        try {
            dialog.show();
            return Optional.of(dialog);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "show dialog fail: " + e.getClass().getSimpleName());
            return Optional.empty();
        }
    }
}
