package com.huawei.gallery.app;

import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;

/**
 * Preview browser that reuses the host's selection manager instead of making its own, so selection
 * in preview and in the host stays the same.
 */
class PhotoShareTimeBucketHost$10 extends SelectionPreviewPhotoBrowser {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$10(PhotoShareTimeBucketHost this$0, AbstractGalleryFragment fragment, AbstractGalleryActivity activity, PhotoBrowserContract.Model model, ViewGroup group) {
        super(fragment, activity, model, group);
        this.this$0 = this$0;
    }

    @Override
    protected SelectionManager createSelectionManager(GalleryContext context) {
        return this.this$0.getSelectionManager();
    }
}
