package com.huawei.gallery.app;

import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.UIUtils;

class PhotoShareTimeBucketHost$6 implements MultiWindowStatusHolder.IMultiWindowModeChangeListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$6(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void multiWindowModeChangeCallback(boolean isMultiWindowMode) {
        if (this.this$0.mEmptyAlbumLayout != null && this.this$0.mEmptyAlbumLayout.getVisibility() == 0) {
            UIUtils.updateEmptyLayout(this.this$0.mEmptyAlbumLayout, this.this$0.getContext());
        }
    }
}
