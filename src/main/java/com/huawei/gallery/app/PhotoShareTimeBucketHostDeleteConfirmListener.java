/*
 * Handles the delete confirmation dialog. The left button does nothing. The positive button puts
 * up a deleting progress dialog, then sends empty message 14 to the host's handler.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.photoshare.ui.PhotoShareAlertDialogFragment;
import com.huawei.photos.R;

class PhotoShareTimeBucketHostDeleteConfirmListener implements PhotoShareAlertDialogFragment.OnDialogButtonClickListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostDeleteConfirmListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onDialogLeft() {
    }

    /**
     * The right (positive) button.
     */
    @Override
    public void onDialogRight() {
        // The dialog is stored in the host's mProgressDialog field before show is called, so the
        // host holds this same instance.
        this.host.mProgressDialog = this.host.createProgressDialog(this.host.getActivity(), R.string.photoshare_deleting);
        this.host.mProgressDialog.show();
        this.host.mHandler.sendEmptyMessage(14);
    }
}
