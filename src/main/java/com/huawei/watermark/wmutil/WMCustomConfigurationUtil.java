package com.huawei.watermark.wmutil;

import android.os.SystemProperties;

import java.util.Locale;

/**
 * Product settings that decide which watermarks are offered, read from system properties.
 */
public final class WMCustomConfigurationUtil {
    private WMCustomConfigurationUtil() {
    }

    /**
     * True when the device's region is mainland China.
     */
    public static boolean isChineseZone() {
        String region = SystemProperties.get("ro.product.locale.region", "");
        if (region.isEmpty()) {
            region = Locale.getDefault().getCountry();
        }
        return "CN".equalsIgnoreCase(region);
    }

    /**
     * True on products whose default orientation is landscape.
     */
    public static boolean isLandScapeProduct() {
        return "90".equals(SystemProperties.get("ro.panel.hw_orientation", "0"))
            || "270".equals(SystemProperties.get("ro.panel.hw_orientation", "0"));
    }

    /**
     * True on products of the R one series.
     */
    public static boolean isROne() {
        return SystemProperties.get("ro.product.device", "").toUpperCase(Locale.ENGLISH).startsWith("R1");
    }
}
