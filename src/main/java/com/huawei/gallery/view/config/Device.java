/*
 * Classifies the current device by checking product-shape flags in a fixed order and returning the
 * first match. The order settles overlaps: a tablet that is also a lite product gets LITE_TABLET,
 * because that check runs before the plain tablet check.
 */
package com.huawei.gallery.view.config;

import android.content.Context;

import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

public enum Device {
    TELEVISION,
    FOLDABLE,
    LITE_PHONE,
    TABLET,
    LITE_TABLET,
    PHONE;

    public static Device getDevice(Context context) {
        if (ProductShape.isHomeVision()) {
            return TELEVISION;
        }
        if (ProductShape.isLargeFoldableProduct()) {
            return FOLDABLE;
        }
        if (ProductShape.isLitePhoneProduct(context)) {
            return LITE_PHONE;
        }
        if (SystemPropertiesManager.getInstance().isLiteProduct() && ProductShape.isTablet()) {
            return LITE_TABLET;
        }
        if (ProductShape.isTablet()) {
            return TABLET;
        }
        return PHONE;
    }
}
