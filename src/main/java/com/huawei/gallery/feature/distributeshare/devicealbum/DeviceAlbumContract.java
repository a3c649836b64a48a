/*
 * Model, view and presenter roles for a device album screen, where only the view declares a
 * method.
 */
package com.huawei.gallery.feature.distributeshare.devicealbum;

public interface DeviceAlbumContract {

    public interface InterfaceView {
        void setPresenter(InterfacePresenter interfacePresenter);
    }

    public interface InterfacePresenter {
    }

    public interface InterfaceModel {

    }
}
