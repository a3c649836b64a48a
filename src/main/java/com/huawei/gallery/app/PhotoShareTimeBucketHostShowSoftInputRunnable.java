/*
 * Raises the keyboard for the host's name field. It reads mSetNameTextView when it runs, not when
 * it is built.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

class PhotoShareTimeBucketHostShowSoftInputRunnable implements Runnable {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostShowSoftInputRunnable(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    /**
     * Opens the soft keyboard for mSetNameTextView when run.
     */
    @Override
    public void run() {
        PhotoShareUtils.showSoftInput(this.host.mSetNameTextView);
    }
}
