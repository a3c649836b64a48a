/*
 * A named thread that posts the privilege receiver menu update to the host's handler, carrying the
 * action mode for the runnable to read.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.ActionMode;

class PhotoShareTimeBucketHostPrivilegeMenuThread extends Thread {
    final PhotoShareTimeBucketHost host;
    final ActionMode mode;

    PhotoShareTimeBucketHostPrivilegeMenuThread(PhotoShareTimeBucketHost host, String name, ActionMode actionMode) {
        super(name);
        this.host = host;
        this.mode = actionMode;
    }

    @Override
    public void run() {
        // A host no longer attached to an activity gets no update posted.
        if (this.host.getActivity() != null) {
            this.host.mHandler.post(new PhotoShareTimeBucketHostPrivilegeMenuRunnable(this));
        }
    }
}
