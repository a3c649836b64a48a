/*
 * Presenter for the device album contract that only keeps the view it was built with; the activity
 * constructs it and then passes it to the view's setPresenter.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.devicealbum.DeviceAlbumContract;

public class DeviceAlbumPresenter implements DeviceAlbumContract.InterfacePresenter {
    private static final String TAG = LogTags.getDistributeSharedTag("DeviceAlbumPresenter");

    private DeviceAlbumContract.InterfaceView mView;

    public DeviceAlbumPresenter(DeviceAlbumContract.InterfaceView view) {
        mView = view;
    }
}
