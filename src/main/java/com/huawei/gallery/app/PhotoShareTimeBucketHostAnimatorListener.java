/*
 * Relays the host's album animator events: start and end send codes to the host's mRsReceive when
 * one is set, and the end also finishes the layout manager's first load.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.anim.AlbumAnimator;

class PhotoShareTimeBucketHostAnimatorListener implements AlbumAnimator.OnAnimatorListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostAnimatorListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onAnimatorStart() {
        if (this.host.mRsReceive != null) {
            // An enter transition also removes pending message 1119 from the host's handler before
            // sending 1; any other animation sends 2.
            if (this.host.mAlbumAnimator.isEnterTransition()) {
                this.host.mHandler.removeMessages(1119);
                this.host.mRsReceive.send(1, null);
            } else {
                this.host.mRsReceive.send(2, null);
            }
        }
    }

    @Override
    public void onAnimatorEnd() {
        if (this.host.mRsReceive != null) {
            this.host.mRsReceive.send(3, null);
        }
        if (this.host.mLayoutManager != null && this.host.mLayoutManager.isFirstLoad()) {
            this.host.mLayoutManager.firstLoadFinish();
        }
    }

    @Override
    public void onAnimatorCancel() {
    }
}
