/*
 * Implements the feature presenter contract with no behaviour. Both play() and refresh() only
 * write a debug log line and return, so calls have no effect on casting.
 */
package com.huawei.gallery.multiscreen.presenter;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.multiscreen.contract.Contract;

public class DummyMultiScreenPresenter implements Contract.MultiScreenFeaturePresenter {
    private static final String TAG = LogTags
            .getMultiScreen(DummyMultiScreenPresenter.class.getSimpleName());

    @Override
    public void play() {
        GalleryLog.debug(TAG, "play");
    }

    @Override
    public void refresh() {
        GalleryLog.debug(TAG, "play");
    }
}
