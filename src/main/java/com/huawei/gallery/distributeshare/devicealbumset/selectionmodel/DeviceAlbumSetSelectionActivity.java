/*
 * Runs the device album-set screen in selection mode by overriding createFragment to supply a new
 * DeviceAlbumSetSelectionFragment on each call.
 */
package com.huawei.gallery.distributeshare.devicealbumset.selectionmodel;

import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.distributeshare.devicealbumset.DeviceAlbumSetActivity;

public class DeviceAlbumSetSelectionActivity extends DeviceAlbumSetActivity {
    @Override
    protected AbstractGalleryFragment createFragment() {
        return new DeviceAlbumSetSelectionFragment();
    }
}
