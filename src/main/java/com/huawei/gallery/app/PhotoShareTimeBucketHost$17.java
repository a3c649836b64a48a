package com.huawei.gallery.app;

import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

class PhotoShareTimeBucketHost$17 implements Runnable {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$17(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    /**
     * Opens the soft keyboard for mSetNameTextView when run.
     */
    @Override
    public void run() {
        PhotoShareUtils.showSoftInput(this.this$0.mSetNameTextView);
    }
}
