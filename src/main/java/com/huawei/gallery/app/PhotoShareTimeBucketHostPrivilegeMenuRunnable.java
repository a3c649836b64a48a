/*
 * Runs on the host's handler, posted by the privilege menu thread, and updates the host's receiver
 * menu for the action mode that thread holds.
 */
package com.huawei.gallery.app;

class PhotoShareTimeBucketHostPrivilegeMenuRunnable implements Runnable {
    final PhotoShareTimeBucketHostPrivilegeMenuThread thread;

    PhotoShareTimeBucketHostPrivilegeMenuRunnable(PhotoShareTimeBucketHostPrivilegeMenuThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.host.updatePrivilegeReceiverMenu(this.thread.mode);
    }
}
