/*
 * Roles for a device album set screen: the presenter gives the device name and takes a MediaSet in
 * jumpToDeviceAlbum, and the view is handed its presenter.
 */
package com.huawei.gallery.feature.distributeshare.devicealbumset;

import com.android.gallery3d.data.MediaSet;

public interface DeviceAlbumSetContract {

    public interface InterfaceView {
        void setPresenter(InterfacePresenter interfacePresenter);
    }

    public interface InterfacePresenter {
        String getDeviceName();

        void jumpToDeviceAlbum(MediaSet mediaSet);
    }

    public interface InterfaceModel {
    }
}
