/*
 * Switches the host's empty-album view from the loaded count. A count of zero shows it, and any
 * other count, negative included, hides it.
 */
package com.huawei.gallery.app;

class PhotoShareTimeBucketHostLoadCountListener implements MediaItemsDataLoader.LoadCountListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostLoadCountListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onLoadCountChange(int totalCount) {
        if (totalCount == 0) {
            this.host.showEmptyAlbum();
        } else {
            this.host.hideEmptyAlbum();
        }
    }
}
