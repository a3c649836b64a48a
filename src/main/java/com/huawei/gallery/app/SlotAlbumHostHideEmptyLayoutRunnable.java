/*
 * When run, hides the host's empty-album layout; if that layout is null, it does nothing.
 */
package com.huawei.gallery.app;

import android.view.View;

class SlotAlbumHostHideEmptyLayoutRunnable implements Runnable {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostHideEmptyLayoutRunnable(SlotAlbumHost slotAlbumhost) {
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void run() {
        if (slotAlbumHost.mEmptyAlbumLayout != null) {
            slotAlbumHost.mEmptyAlbumLayout.setVisibility(View.GONE);
        }
    }
}
