package com.huawei.gallery.app;

import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.UIUtils;

class PhotoShareTimeBucketHostMultiWindowListener implements MultiWindowStatusHolder.IMultiWindowModeChangeListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostMultiWindowListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void multiWindowModeChangeCallback(boolean isMultiWindowMode) {
        if (this.host.mEmptyAlbumLayout != null && this.host.mEmptyAlbumLayout.getVisibility() == 0) {
            UIUtils.updateEmptyLayout(this.host.mEmptyAlbumLayout, this.host.getContext());
        }
    }
}
