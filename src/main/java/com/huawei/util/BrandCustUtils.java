package com.huawei.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.Product;

import java.util.Locale;

/**
 * Texts that differ by the device's brand. A text that names the brand has a variant whose
 * resource name starts with "sp_"; devices of another brand than the main one use that variant
 * where it exists.
 */
public final class BrandCustUtils {
    private static final String TAG = LogTags.getAppTag("BrandCustUtils");
    private static final String SPECIAL_PREFIX = "sp_";

    private BrandCustUtils() {
    }

    private static boolean isSpecialBrand() {
        return !Product.isHuaweiProduct();
    }

    /**
     * The id of the text to show for this string id on this device.
     */
    public static int getStringId(int resId) {
        if (!isSpecialBrand()) {
            return resId;
        }
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return resId;
        }
        Resources resources = context.getResources();
        try {
            int specialId = resources.getIdentifier(SPECIAL_PREFIX + resources.getResourceEntryName(resId),
                    resources.getResourceTypeName(resId), resources.getResourcePackageName(resId));
            return specialId != 0 ? specialId : resId;
        } catch (Resources.NotFoundException e) {
            GalleryLog.warning(TAG, "no resource " + resId);
            return resId;
        }
    }

    /**
     * The plural text for count: the special brand's plurals on such a device.
     */
    public static String getQuantityString(Resources resources, int pluralsId, int specialPluralsId, int count) {
        int id = isSpecialBrand() ? specialPluralsId : pluralsId;
        return resources.getQuantityString(id, count, count);
    }

    /**
     * The short brand name of the device, e.g. for "%1$s ID".
     */
    public static String getCustManufactureString(Resources resources) {
        return Build.BRAND == null ? "" : Build.BRAND.toUpperCase(Locale.ROOT);
    }

    /**
     * The full name of the device's maker.
     */
    public static String getCustManufactureFullString(Resources resources) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * The main brand's logo shows only on its own devices.
     */
    public static void setViewVisibility(ImageView imageView) {
        if (imageView != null) {
            imageView.setVisibility(isSpecialBrand() ? View.GONE : View.VISIBLE);
        }
    }
}
