package com.huawei.gallery.photoshare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.huawei.photos.R;

/**
 * The confirm dialog of the shared album pages (delete my shared album, stop receiving a shared
 * album): a title, a message, a cancel button on the left and the action button on the right,
 * shown in the warning colour when the action destroys something. Its arguments survive a
 * recreation of the screen; the listener is set again by the page that shows the dialog.
 */
public class PhotoShareAlertDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_RIGHT_TEXT = "right-text";
    private static final String KEY_IS_WARNING = "is-warning";

    private OnDialogButtonClickListener mListener;

    /**
     * Hears which button was pressed.
     */
    public interface OnDialogButtonClickListener {
        void onDialogLeft();

        void onDialogRight();
    }

    public static PhotoShareAlertDialogFragment newInstance(String title, String message, String rightText,
            boolean isWarning) {
        PhotoShareAlertDialogFragment fragment = new PhotoShareAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_RIGHT_TEXT, rightText);
        args.putBoolean(KEY_IS_WARNING, isWarning);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            OnDialogButtonClickListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onDialogRight();
            } else {
                listener.onDialogLeft();
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_MESSAGE))
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setPositiveButton(args.getString(KEY_RIGHT_TEXT), clickListener)
                .create();
        if (args.getBoolean(KEY_IS_WARNING)) {
            dialog.setOnShowListener(shown -> {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setTextColor(requireContext().getColor(R.color.emui_functional_red));
                }
            });
        }
        return dialog;
    }
}
