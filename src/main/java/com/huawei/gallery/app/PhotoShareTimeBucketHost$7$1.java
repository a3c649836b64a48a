package com.huawei.gallery.app;

class PhotoShareTimeBucketHost$7$1 implements Runnable {
    final PhotoShareTimeBucketHost$7 this$1;

    PhotoShareTimeBucketHost$7$1(PhotoShareTimeBucketHost$7 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Runs on mHandler to update the privilege receiver menu for the captured mode.
     */
    @Override
    public void run() {
        this.this$1.this$0.updatePrivilegeReceiverMenu(this.this$1.val$mode);
    }
}
