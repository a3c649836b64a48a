/*
 * Applies a rename result on the host: a result of 0 puts the media set's current name in the
 * title, and the progress dialog is dismissed whatever the result.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.ActionMode;

class PhotoShareTimeBucketHostRenameResultRunnable implements Runnable {
    final PhotoShareTimeBucketHost host;
    final int result;

    PhotoShareTimeBucketHostRenameResultRunnable(PhotoShareTimeBucketHost host, int result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public void run() {
        // Only an ActionMode bar takes the title; other modes keep theirs.
        if (this.result == 0 && (this.host.mActionBar.getCurrentMode() instanceof ActionMode)) {
            ((ActionMode) this.host.mActionBar.getCurrentMode()).setTitle(this.host.mMediaSet.getName());
        }
        this.host.dismissProgressDialog();
    }
}
