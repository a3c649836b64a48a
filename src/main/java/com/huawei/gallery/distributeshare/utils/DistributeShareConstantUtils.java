/*
 * Holds shared keys and a limit used by the distribute-share feature, and maps a device id to the
 * icon resource shown for it.
 */
package com.huawei.gallery.distributeshare.utils;

import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.photos.R;

public final class DistributeShareConstantUtils {
    public static final int MAX_P2P_CONNECTED_COUNT = 1;

    public static final String KEY_DEVICE_ID = "device-id";

    public static final String KEY_DEVICE_NAME = "device-name";

    private DistributeShareConstantUtils() {

    }

    /**
     * A null id gets the phone icon. Types 1 and 4 get the pad icon, 2 the screen icon, 3 the book
     * icon, and any other type the phone icon.
     */
    public static int getIcon(String deviceId) {
        if (null == deviceId) {
            return R.drawable.ic_gallery_hwphone;
        }
        int type = DistributedConstant.getDeviceType(deviceId);
        switch (type) {
            case 1 :
            case 4 :
                return R.drawable.ic_gallery_hwpad;
            case 2 :
                return R.drawable.ic_gallery_hwscreen;
            case 3 :
                return R.drawable.ic_gallery_hwbook;
            default :
                return R.drawable.ic_gallery_hwphone;
        }
    }
}
