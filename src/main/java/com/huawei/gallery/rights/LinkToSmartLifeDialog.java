/*
 * Shows a dialog offering to link to smart life and reports the user's confirmation through a
 * listener the caller supplies. setLinkToSmartLifeDialog is the entry point and does nothing when
 * no context was given.
 */
package com.huawei.gallery.rights;

import android.app.AlertDialog;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.photos.R;

public class LinkToSmartLifeDialog {
    private static final String TAG = LogTags.getHdcTag(LinkToSmartLifeDialog.class.getSimpleName());

    /**
     * Callback for the caller; in this class, only the positive button calls onSetDataFinish.
     */
    public interface LinkToSmartLifeListener {
        /**
         * set data finish
         */
        void onSetDataFinish();

        /**
         * dialog dismiss
         */
        void onDialogDismiss();
    }

    private Context mContext;

    private LinkToSmartLifeListener mListener;

    public LinkToSmartLifeDialog(Context mContext, LinkToSmartLifeListener listener) {
        this.mContext = mContext;
        this.mListener = listener;
    }

    public void setLinkToSmartLifeDialog() {
        if (mContext == null) {
            return;
        }
        showLinkToSmartLifeDialog();
    }

    private void showLinkToSmartLifeDialog() {
        // The "showDialogToSmartLife" preference is cleared before the dialog appears, so it
        // counts as shown even if the user closes it without choosing.
        SharePreferenceUtils.putBoolean(mContext, "showDialogToSmartLife", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.link_to_smart_life_open_title));
        builder.setMessage(mContext.getString(R.string.link_to_smart_life_open_content));
        // With a null click listener, the cancel button only closes the dialog.
        builder.setNegativeButton(mContext.getString(R.string.full_clone_cancel_btn), null);
        builder.setPositiveButton(mContext.getString(R.string.link_to_smart_life_open_confirm),
                (dialog, which) -> {
                    // The listener may be null; confirming then only closes the dialog.
                    if (mListener != null) {
                        mListener.onSetDataFinish();
                    }
                });
        builder.setOnDismissListener(dialog -> GalleryLog.doNothing());
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
