/*
 * Forwards the album animator's lifecycle events to the owning SlotAlbumHost. Start, type and end
 * of the transition are reported through the host's mRsReceive, and the background is restored
 * through the host's handler when the animation ends or is cancelled.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.anim.AlbumAnimator;
import com.huawei.gallery.util.UIUtils;

class SlotAlbumHostAnimatorListener implements AlbumAnimator.OnAnimatorListener {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostAnimatorListener(SlotAlbumHost slotAlbumhost) {
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void onAnimatorStart() {
        GalleryLog.debug(SlotAlbumHost.TAG, "onAnimatorStart");
        if (slotAlbumHost.mRsReceive != null) {
            if (slotAlbumHost.mAlbumAnimator.isEnterTransition()) {
                // An enter transition first removes any pending message 1119 from the host handler
                // and then sends code 1; an exit transition sends code 2.
                slotAlbumHost.mHandler.removeMessages(1119);
                slotAlbumHost.mRsReceive.send(1, null);
            } else {
                slotAlbumHost.mRsReceive.send(2, null);
            }
        } else {
            GalleryLog.debug(SlotAlbumHost.TAG, "mRsReceive is null");
        }
    }

    @Override
    public void onAnimatorCancel() {
        UIUtils.sendSetBackgroundMsg(slotAlbumHost.mHandler);
    }

    @Override
    public void onAnimatorEnd() {
        GalleryLog.debug(SlotAlbumHost.TAG, "onAnimatorEnd");
        if (slotAlbumHost.mRsReceive != null) {
            slotAlbumHost.mRsReceive.send(3, null);
        }
        GalleryLog.debug(SlotAlbumHost.TAG, "has send TRANSITION_END");
        // The layout manager's first-load state is closed only when the animation ends, not when
        // it is cancelled.
        if (slotAlbumHost.mLayoutManager != null && slotAlbumHost.mLayoutManager.isFirstLoad()) {
            slotAlbumHost.mLayoutManager.firstLoadFinish();
        }
        UIUtils.sendSetBackgroundMsg(slotAlbumHost.mHandler);
    }
}
