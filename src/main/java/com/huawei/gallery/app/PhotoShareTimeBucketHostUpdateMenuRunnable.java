/*
 * Refreshes the host's menu for the action bar's current mode, reaching the host through the
 * thread handler that holds it.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.ActionMode;

class PhotoShareTimeBucketHostUpdateMenuRunnable implements Runnable {
    final PhotoShareTimeBucketHostThreadHandler handler;

    PhotoShareTimeBucketHostUpdateMenuRunnable(PhotoShareTimeBucketHostThreadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // The current mode must be an ActionMode here, or the cast throws.
        this.handler.host.updateMenu((ActionMode) this.handler.host.mActionBar.getCurrentMode());
    }
}
