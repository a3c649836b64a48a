/*
 * Re-lays out the host's empty-album layout through UIUtils whenever the multi-window mode
 * changes, using the host's context.
 */
package com.huawei.gallery.app;

import android.view.View;

import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.UIUtils;

class PhotoShareTimeBucketHostMultiWindowListener implements MultiWindowStatusHolder.IMultiWindowModeChangeListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostMultiWindowListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void multiWindowModeChangeCallback(boolean isMultiWindowMode) {
        // Only a non-null layout that is currently visible is updated. The isMultiWindowMode flag
        // itself is never read.
        if (this.host.mEmptyAlbumLayout != null && this.host.mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            UIUtils.updateEmptyLayout(this.host.mEmptyAlbumLayout, this.host.getContext());
        }
    }
}
