package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.ActionMode;

/**
 * Refreshes the menu from the current action-bar mode, posted after a share is cancelled.
 */
class PhotoShareTimeBucketHost$4$1 implements Runnable {
    final PhotoShareTimeBucketHost$4 this$1;

    PhotoShareTimeBucketHost$4$1(PhotoShareTimeBucketHost$4 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this.this$1.this$0.updateMenu((ActionMode) this.this$1.this$0.mActionBar.getCurrentMode());
    }
}
