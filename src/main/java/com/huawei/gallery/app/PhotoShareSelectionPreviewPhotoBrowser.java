package com.huawei.gallery.app;

import android.view.ViewGroup;

import com.huawei.gallery.contracts.PhotoBrowserContract;

/**
 * The preview of the photos selected in a shared album: a browser over the album's items that
 * selects in the album's own selection, so what is ticked in the preview is ticked in the album.
 */
public class PhotoShareSelectionPreviewPhotoBrowser extends PhotoShareTimeBucketHostSelectionPreviewPhotoBrowser {
    public PhotoShareSelectionPreviewPhotoBrowser(PhotoShareTimeBucketHost host, AbstractGalleryActivity activity,
            PhotoBrowserContract.Model model, ViewGroup root) {
        super(host, host, activity, model, root);
    }
}
