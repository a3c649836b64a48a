package com.huawei.gallery.app;

import com.huawei.gallery.photoshare.ui.PhotoShareAlertDialogFragment;
import com.huawei.photos.R;

class PhotoShareTimeBucketHost$13 implements PhotoShareAlertDialogFragment.OnDialogButtonClickListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$13(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onDialogLeft() {
    }

    /**
     * The right (positive) button.
     */
    @Override
    public void onDialogRight() {
        PhotoShareTimeBucketHost photoShareTimeBucketHost = this.this$0;
        photoShareTimeBucketHost.mProgressDialog = photoShareTimeBucketHost.createProgressDialog(this.this$0.getActivity(), R.string.photoshare_deleting);
        this.this$0.mProgressDialog.show();
        this.this$0.mHandler.sendEmptyMessage(14);
    }
}
