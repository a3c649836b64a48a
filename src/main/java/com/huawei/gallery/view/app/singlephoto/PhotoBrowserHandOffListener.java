/*
 * Supplies the photo browser's current content to hand-off handling: target paths come from the
 * browser's selected files, image data is built for the photo now shown, and the link animator is
 * started on the browser's handler. processSelectedImageItems answers with an empty reply for a
 * missing item, an excluded album or a non-image item. When getCurrentFacade returns null, the
 * callback is not invoked at all.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.graphics.Rect;

import androidx.lifecycle.LifecycleOwner;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.album.GalleryHiddenAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.util.DataUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

class PhotoBrowserHandOffListener extends HandOffHelper.HandOffListener {
    final PhotoBrowser photoBrowser;

    PhotoBrowserHandOffListener(PhotoBrowser photoBrowser, LifecycleOwner owner) {
        super(owner);
        this.photoBrowser = photoBrowser;
    }

    @Override
    public List<String> getHandOffTargetPath() {
        return photoBrowser.getSelectedFilePaths();
    }

    @Override
    public void processSelectedImageItems(HandOffHelper.OnDataRetrievedCallback callback) {
        // Items in recycle or hidden albums are never handed off; they get the same empty reply as
        // a missing item.
        boolean isExcludeAlbum = photoBrowser.mMediaSet instanceof GalleryRecycleAlbum ||
                photoBrowser.mMediaSet instanceof GalleryHiddenAlbum;

        // caution: this must be the same mediaItem that this clipData need.
        MediaItem mediaItem = photoBrowser.getCurrentPhoto();
        if (mediaItem == null || isExcludeAlbum) {
            GalleryLog.debug(PhotoBrowser.TAG, "processSelectedImageItems: mediaItem is null or isExcludeAlbum");
            // The empty reply is two empty lists with -1 as the middle argument.
            callback.dataRetrieved(Collections.emptyList(), -1, Collections.emptyList());
            return;
        }
        // mediaItem is not image, return.
        if (mediaItem.getMediaType() != 2) {
            GalleryLog.debug(PhotoBrowser.TAG, "processSelectedImageItems: mediaItem is not image");
            callback.dataRetrieved(Collections.emptyList(), -1, Collections.emptyList());
            return;
        }
        // The current facade's render rect gives the on-screen bounds that are passed along with
        // the photo and activity.
        Optional.ofNullable(photoBrowser.getCurrentFacade()).ifPresent(facade -> {
            Rect viewRect = facade.getPhotoBrowseRenderRect();
            DataUtils.processSelectedImageItems(photoBrowser.getCurrentPhoto(), photoBrowser.mActivity, callback, viewRect);
        });
    }

    @Override
    public void startHiLinkAnimator() {
        // Posted so startHiLinkAnimator runs on the browser handler's thread instead of the
        // caller's.
        photoBrowser.mHandler.post(() -> photoBrowser.startHiLinkAnimator());
    }
}
