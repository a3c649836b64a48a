package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.ActionMode;

class PhotoShareTimeBucketHost$18 implements Runnable {
    final PhotoShareTimeBucketHost this$0;
    final int val$result;

    PhotoShareTimeBucketHost$18(PhotoShareTimeBucketHost this$0, int i) {
        this.this$0 = this$0;
        this.val$result = i;
    }

    /**
     * The title is updated only on result 0 with an ActionMode current. The progress dialog is
     * dismissed in every case.
     */
    @Override
    public void run() {
        if (this.val$result == 0 && (this.this$0.mActionBar.getCurrentMode() instanceof ActionMode)) {
            ((ActionMode) this.this$0.mActionBar.getCurrentMode()).setTitle(this.this$0.mMediaSet.getName());
        }
        this.this$0.dismissProgressDialog();
    }
}
