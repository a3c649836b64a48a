package com.huawei.gallery.app.hiddenalbum;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.util.GalleryLog;

class AlbumModeHiddenAlbumSetFragment$1 implements LoadingListener {
    final AlbumModeHiddenAlbumSetFragment this$0;

    AlbumModeHiddenAlbumSetFragment$1(AlbumModeHiddenAlbumSetFragment this$0) {
        this.this$0 = this$0;
    }

    public void onLoadingStarted() {
    }

    /**
     * The empty view is chosen by the loaded count alone, so a failed load with no items also
     * shows it. Results are ignored once the fragment is no longer valid.
     */
    public void onLoadingFinished(boolean loadingFailed) {
        if (this.this$0.isValid()) {
            if (this.this$0.mAlbumSetDataLoader.size() == 0) {
                this.this$0.showEmptyAlbum();
            } else {
                this.this$0.hideEmptyAlbum();
            }
        } else {
            GalleryLog.info(AlbumModeHiddenAlbumSetFragment.TAG, "is not valid");
        }
    }

    public void onVisibleRangeLoadFinished() {
    }
}
