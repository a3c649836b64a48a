package com.huawei.gallery.app;

import com.android.gallery3d.ui.DetailsHelper;

class PhotoShareTimeBucketHost$5 implements DetailsHelper.CloseListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$5(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    /**
     * Closing the details view hides details on the host.
     */
    @Override
    public void onClose() {
        this.this$0.hideDetails();
    }
}
