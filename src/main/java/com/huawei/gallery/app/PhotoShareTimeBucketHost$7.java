package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.ActionMode;

class PhotoShareTimeBucketHost$7 extends Thread {
    final PhotoShareTimeBucketHost this$0;
    final ActionMode val$mode;

    PhotoShareTimeBucketHost$7(PhotoShareTimeBucketHost this$0, String name, ActionMode actionMode) {
        super(name);
        this.this$0 = this$0;
        this.val$mode = actionMode;
    }

    /**
     * Skips the update when the host has no activity. Otherwise it hands the work to mHandler with
     * the captured mode.
     */
    @Override
    public void run() {
        if (this.this$0.getActivity() != null) {
            this.this$0.mHandler.post(new PhotoShareTimeBucketHost$7$1(this));
        }
    }
}
