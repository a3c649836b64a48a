/*
 * Empty model implementation of the device album contract; it adds no state or behaviour.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import com.huawei.gallery.feature.distributeshare.devicealbum.DeviceAlbumContract;

public class DeviceAlbumModel implements DeviceAlbumContract.InterfaceModel {
}
