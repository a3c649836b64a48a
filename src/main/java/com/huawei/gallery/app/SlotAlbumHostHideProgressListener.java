/*
 * The first time a MenuExecutor operation reports success, runs the host's mHideRunnable on the UI
 * thread to hide the empty-album view.
 */
package com.huawei.gallery.app;

import android.app.Activity;

import com.android.gallery3d.ui.MenuExecutor;

class SlotAlbumHostHideProgressListener extends MenuExecutor.SimpleProgressListener {

    /**
     * Set after the first success, so the runnable is posted only once for the life of this
     * listener.
     */
    private boolean isExistPicture = false;

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostHideProgressListener(SlotAlbumHost slotAlbumhost) {
        this.slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void onProgressExecuteSuccess(String message) {
        if (isExistPicture) {
            return;
        }
        Activity activity = slotAlbumHost.getActivity();
        if (activity != null) {
            activity.runOnUiThread(slotAlbumHost.mHideRunnable);
        }
        isExistPicture = true;
    }
}
