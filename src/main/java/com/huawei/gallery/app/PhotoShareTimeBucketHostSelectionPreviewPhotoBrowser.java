/*
 * Selection preview browser that returns the host's selection manager instead of building a new
 * one. This way the preview reads and changes the same selection object the host exposes.
 */
package com.huawei.gallery.app;

import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;

class PhotoShareTimeBucketHostSelectionPreviewPhotoBrowser extends SelectionPreviewPhotoBrowser {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostSelectionPreviewPhotoBrowser(PhotoShareTimeBucketHost host, AbstractGalleryFragment fragment, AbstractGalleryActivity activity, PhotoBrowserContract.Model model, ViewGroup group) {
        super(fragment, activity, model, group);
        this.host = host;
    }

    @Override
    protected SelectionManager createSelectionManager(GalleryContext context) {
        // The context argument is ignored, and every call returns whatever the host currently
        // holds.
        return this.host.getSelectionManager();
    }
}
