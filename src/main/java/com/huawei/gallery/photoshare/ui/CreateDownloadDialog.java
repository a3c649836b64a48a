/*
 * Shows a download confirmation dialog that states the file size and lets the user choose WLAN or
 * mobile data through two radio buttons built at runtime. The radio listener keeps
 * mIsMobileDownload in step with the Integer tag of the checked button. The positive button passes
 * that flag to CallBackListner.onFinish, and any other button dismisses the dialog and clears
 * mDialog. The listener from setListner is read when a button is clicked, and it is also handed to
 * createDialogWithContent when show runs.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.util.ImmersionUtils;
import com.huawei.gallery.util.commonutils.ColorfulUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

public class CreateDownloadDialog {
    private static final String TAG = "CreateDownloadDialog";

    private static final int TAG_WLAN = 0;
    private static final int TAG_MOBILE = 1;
    private final Activity mContext;
    /**
     * May be null; the positive button then calls nothing.
     */
    CallBackListner mListner;
    AlertDialog mDialog;
    /**
     * True only while the button tagged TAG_MOBILE is checked; it is read when the positive button
     * is clicked.
     */
    boolean mIsMobileDownload = false;

    RadioGroup.OnCheckedChangeListener mRadioChangeLister = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group == null) {
                return;
            }
            View view = group.findViewById(checkedId);
            if (view == null) {
                return;
            }
            Object tag = view.getTag();
            // The flag is reset first, so any other tag, or a tag that is not an Integer, counts
            // as WLAN.
            mIsMobileDownload = false;
            if (tag instanceof Integer) {
                int intTag = (int) tag;
                if (intTag == TAG_MOBILE) {
                    mIsMobileDownload = true;
                }
            }
        }
    };

    private final DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            switch (which) {
                // Passes the current network choice to the listener; this branch does not dismiss
                // the dialog itself.
                case DialogInterface.BUTTON_POSITIVE:
                    if (mListner != null) {
                        mListner.onFinish(mIsMobileDownload);
                    }
                    break;
                default:
                    // Any button other than positive: the dialog is made dismissable before it is
                    // dismissed, and mDialog is cleared so show does not check a stale reference.
                    DialogUtils.setDialogDismissable(dialog, true);
                    if (mDialog != null) {
                        DialogUtils.dismissDialogSafely(mDialog, null);
                        mDialog = null;
                    }
                    break;
            }
        }
    };

    public interface CallBackListner {
        /**
         * Receives true when mobile data is chosen and false for WLAN.
         */
        void onFinish(boolean isMobeileDownload);
        void dialogDismiss();
    }

    public CreateDownloadDialog(Activity context) {
        this.mContext = context;
    }

    public void setListner(CallBackListner listner) {
        this.mListner = listner;
    }

    public void show(long fileSize) {
        // Stops a second dialog from stacking on a visible one; a dialog that exists but is hidden
        // is replaced.
        if (mDialog != null && mDialog.isShowing()) {
            GalleryLog.debug(TAG, "The dialog is showing, do not create any more");
            return;
        }
        View view = initialDownloadCustomView(mContext);

        // fileSize is formatted into a readable, locale-aware size string for the content text;
        // the current mListner is passed along with the click listener.
        mDialog = DialogUtils.createDialogWithContent(mContext, new DialogUtils.DialogParam(R.string
                        .file_download_dialog_title, mContext.getString(
                R.string.file_download_dialog_content, Formatter.formatFileSize(mContext, fileSize)),
                view), mOnClickListener, mListner);
    }

    private View initialDownloadCustomView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the album-creation layout: its name field is hidden and its radio group is filled
        // with the two network options.
        View view = layoutInflater.inflate(R.layout.create_new_album_with_space, null);
        EditText editText = view.findViewById(R.id.album_name_content);
        editText.setVisibility(View.GONE);
        RadioGroup radioGroup = view.findViewById(R.id.location_radiogp);
        // View ids 0 and 1 are what radioGroup.check(0) relies on, while the tags carry the WLAN
        // or mobile meaning that the listener reads.
        addRadioButton(0, R.string.file_download_dialog_wlan, TAG_WLAN, radioGroup);
        addRadioButton(1, R.string.file_download_dialog_mobile, TAG_MOBILE, radioGroup);
        // WLAN is checked before the listener is attached, so this does not fire it; the flag is
        // reset here to match.
        mIsMobileDownload = false;
        radioGroup.check(0);
        radioGroup.setOnCheckedChangeListener(mRadioChangeLister);
        return view;
    }

    /**
     * Builds one option with its check indicator drawn at the end of the text. The default button
     * drawable is removed so only one indicator shows. The colorful drawable is used when both the
     * control color and that drawable resolve to nonzero; otherwise the EMUI drawable is used.
     */
    private void addRadioButton(int id, int nameId, int tag, RadioGroup radioGroup) {
        RadioButton radioButton = new RadioButton(mContext);
        radioButton.setButtonDrawable(null);
        int intColor = ImmersionUtils.getControlColor(mContext);
        int colorfulDrawable = ColorfulUtils.getHwExtDrawable(mContext.getResources(), "btn_radio_colorful");
        int emuiDrawable = mContext.getResources().getIdentifier("androidhwext:drawable/btn_radio_emui", null, null);
        if (intColor != 0 && colorfulDrawable != 0) {
            radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, colorfulDrawable, 0);
        } else {
            radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, emuiDrawable, 0);
        }
        radioButton.setId(id);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                .getDimension(R.dimen.text_size_15sp));
        // This Integer tag is what the change listener reads to set mIsMobileDownload.
        radioButton.setTag(tag);
        radioButton.setText(nameId);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, mContext
                .getResources().getDimensionPixelSize(R.dimen.create_album_radio_button_height));
        layoutParams.setMarginStart((mContext.getResources().getDimensionPixelSize(R.dimen.alter_dialog_padding_left_right)));
        layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.alter_dialog_padding_left_right));
        radioGroup.addView(radioButton, layoutParams);
    }
}
