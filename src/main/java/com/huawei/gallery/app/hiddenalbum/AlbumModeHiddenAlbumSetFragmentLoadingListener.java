/*
 * Switches the hidden album grid between its empty-state view and its albums after each load. When
 * the fragment is still valid, an empty loader shows the empty view and any other size hides it.
 * The start and visible-range callbacks do nothing.
 */
package com.huawei.gallery.app.hiddenalbum;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.util.GalleryLog;

class AlbumModeHiddenAlbumSetFragmentLoadingListener implements LoadingListener {
    final AlbumModeHiddenAlbumSetFragment fragment;

    AlbumModeHiddenAlbumSetFragmentLoadingListener(AlbumModeHiddenAlbumSetFragment fragment) {
        this.fragment = fragment;
    }

    public void onLoadingStarted() {
    }

    public void onLoadingFinished(boolean loadingFailed) {
        // If the fragment is no longer valid, the result is only logged and no views are touched.
        if (this.fragment.isValid()) {
            // The loadingFailed flag is not read; the choice depends only on how many albums the
            // loader holds.
            if (this.fragment.mAlbumSetDataLoader.size() == 0) {
                this.fragment.showEmptyAlbum();
            } else {
                this.fragment.hideEmptyAlbum();
            }
        } else {
            GalleryLog.info(AlbumModeHiddenAlbumSetFragment.TAG, "is not valid");
        }
    }

    public void onVisibleRangeLoadFinished() {
    }
}
