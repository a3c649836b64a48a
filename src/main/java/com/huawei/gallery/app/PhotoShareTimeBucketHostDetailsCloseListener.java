/*
 * When the details helper reports its close, the host hides its details view through hideDetails.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.ui.DetailsHelper;

class PhotoShareTimeBucketHostDetailsCloseListener implements DetailsHelper.CloseListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostDetailsCloseListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        this.host.hideDetails();
    }
}
