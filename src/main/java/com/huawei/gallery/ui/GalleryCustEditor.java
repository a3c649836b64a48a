package com.huawei.gallery.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

/**
 * A text editor shown over the photo page at the bottom of the window, as for a photo's comment.
 * It opens with the given text, keeps the text within the controller's size limit and, when the
 * user confirms, hands the final text to the controller.
 */
public class GalleryCustEditor {
    private static final String TAG = LogTags.getAppTag("GalleryCustEditor");
    private static final int EDIT_PADDING_DP = 16;

    private final EditorController mController;
    private final EditText mEditText;
    private final FrameLayout mEditLayout;
    private final AlertDialog mDialog;

    /**
     * What the editor asks of its owner.
     */
    public interface EditorController {
        /**
         * The most characters the text may have; 0 or less for no limit.
         */
        int getSizeLimit();

        /**
         * The user confirmed the text.
         */
        void onTextChanged(String text);
    }

    /**
     * Creates and shows the editor.
     *
     * @param isSingleLine whether the text is one line (a comment is not)
     * @param isCanceledOnTouchOutside whether a touch outside the editor closes it unconfirmed
     */
    public GalleryCustEditor(Context context, String text, EditorController controller, boolean isSingleLine,
            boolean isCanceledOnTouchOutside) {
        mController = controller;
        mEditText = new EditText(context);
        mEditText.setSingleLine(isSingleLine);
        int limit = controller == null ? 0 : controller.getSizeLimit();
        if (limit > 0) {
            mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(limit)});
        }
        if (text != null) {
            mEditText.setText(limit > 0 && text.length() > limit ? text.substring(0, limit) : text);
            mEditText.setSelection(mEditText.getText().length());
        }
        mEditLayout = new FrameLayout(context);
        int padding = (int) (EDIT_PADDING_DP * context.getResources().getDisplayMetrics().density);
        mEditLayout.setPadding(padding, padding, padding, padding);
        mEditLayout.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog = new AlertDialog.Builder(context)
                .setView(mEditLayout)
                .setPositiveButton(R.string.ok, this::onClick)
                .setNegativeButton(R.string.cancel, this::onClick)
                .create();
        mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mDialog.show();
    }

    private void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && mController != null) {
            GalleryLog.debug(TAG, "text confirmed");
            mController.onTextChanged(mEditText.getText().toString());
        }
        dialog.dismiss();
    }

    /**
     * Makes the editor as wide as the window it is shown in.
     */
    public void updateDialogWindowSize() {
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Keeps the text above a bar of the given height at the bottom (the navigation bar).
     */
    public void setEditLayoutMargin(int bottomMargin) {
        int padding = mEditLayout.getPaddingTop();
        mEditLayout.setPadding(padding, padding, padding, padding + Math.max(0, bottomMargin));
    }
}
