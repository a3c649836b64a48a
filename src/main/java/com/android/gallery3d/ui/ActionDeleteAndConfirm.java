package com.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * The dialog that asks before items are deleted (or moved, or removed). It shows an optional title,
 * the message, and, for deletions that reach synced copies, a check box "also delete from all
 * synced devices" with a line of tips that tells what the choice does. The positive button runs
 * the caller's click listener.
 */
public class ActionDeleteAndConfirm {
    private static final String TAG = LogTags.getAppTag("ActionDeleteAndConfirm");
    private static final int PADDING = 48;

    private final Context mContext;
    private final int mPositiveResId;
    private final int mNegativeResId;
    private String mTitle;
    private String mMessage;
    private DialogInterface.OnClickListener mClickListener;
    private DialogInterface.OnDismissListener mDismissListener;
    private CompoundButton.OnCheckedChangeListener mChangeListener;
    private boolean mIsCheckBoxVisible;
    private boolean mIsChecked = true;
    private int mSelectItemsCount;
    private AlertDialog mDialog;
    private TextView mMessageView;
    private CheckBox mCheckBox;
    private TextView mTipsView;

    public ActionDeleteAndConfirm(Context context, String message) {
        this(context, null, message);
    }

    public ActionDeleteAndConfirm(Context context, String title, String message) {
        this(context, title, message, R.string.delete, R.string.cancel);
    }

    public ActionDeleteAndConfirm(Context context, String title, String message, int positiveResId,
            int negativeResId) {
        mContext = context;
        mTitle = title;
        mMessage = message;
        mPositiveResId = positiveResId;
        mNegativeResId = negativeResId;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Listens to the check box, which is shown from now on (unless updateStatus hides it).
     */
    public void setOnChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mChangeListener = listener;
        mIsCheckBoxVisible = true;
        if (mCheckBox != null) {
            mCheckBox.setOnCheckedChangeListener(listener);
            mCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets whether the check box shows and whether it is checked.
     */
    public void updateStatus(boolean isCheckBoxVisible, boolean isChecked) {
        mIsCheckBoxVisible = isCheckBoxVisible;
        mIsChecked = isChecked;
        if (mCheckBox != null) {
            mCheckBox.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
            mCheckBox.setChecked(isChecked);
        }
    }

    /**
     * Number of items (or albums) the action takes; the tips speak of one or of several.
     */
    public void setSelectItemsCount(int count) {
        mSelectItemsCount = count;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Shows the dialog with a new title and message.
     */
    public void show(String title, String message) {
        updateMessage(title, message);
        show();
    }

    /**
     * Shows the dialog with a new title; the message stays.
     */
    public void updateTitleAndShow(String title) {
        mTitle = title;
        if (mDialog != null) {
            mDialog.setTitle(title);
        }
        show();
    }

    public void updateMessage(String title, String message) {
        mTitle = title;
        mMessage = message;
        if (mDialog != null) {
            mDialog.setTitle(title);
            mMessageView.setText(message);
        }
    }

    /**
     * Shows the line that tells what the check box's choice does.
     */
    public void showTips() {
        if (mTipsView == null || mCheckBox == null) {
            return;
        }
        mTipsView.setText(mContext.getResources().getQuantityString(mCheckBox.isChecked()
                ? R.plurals.delete_tips_all_devices : R.plurals.delete_tips_this_device, mSelectItemsCount));
        mTipsView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                GalleryLog.warning(TAG, "dismiss after the window left");
            }
        }
    }

    private AlertDialog createDialog() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(PADDING, PADDING / 2, PADDING, 0);
        mMessageView = new TextView(mContext);
        mMessageView.setText(mMessage);
        content.addView(mMessageView);
        mCheckBox = new CheckBox(mContext);
        mCheckBox.setText(R.string.delete_file_from_all_with_checkbox);
        mCheckBox.setChecked(mIsChecked);
        mCheckBox.setOnCheckedChangeListener(mChangeListener);
        mCheckBox.setVisibility(mIsCheckBoxVisible ? View.VISIBLE : View.GONE);
        content.addView(mCheckBox);
        mTipsView = new TextView(mContext);
        mTipsView.setVisibility(View.GONE);
        content.addView(mTipsView);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(content)
                .setPositiveButton(mPositiveResId, mClickListener)
                .setNegativeButton(mNegativeResId, mClickListener);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(mDismissListener);
        return dialog;
    }

    /**
     * Asks before a delete that the caller names by a number (which it gets back through its click
     * listener), in the caller's activity; a cancel goes to the cancel listener.
     */
    public static class ActionDelegate {
        private int mDelegate = -1;
        private DialogInterface.OnCancelListener mCancelListener;

        public void setCancelListener(DialogInterface.OnCancelListener listener) {
            mCancelListener = listener;
        }

        /**
         * Shows the dialog with the message and title (an empty title shows none).
         */
        public void setParams(Activity activity, String message, String title,
                DialogInterface.OnClickListener listener, int delegate) {
            mDelegate = delegate;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.delete, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setOnCancelListener(mCancelListener);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.show();
        }

        @Override
        public String toString() {
            return "ActionDelegate{" + mDelegate + "}";
        }
    }
}
