/*
 * Stand-in for the device service framework's package manager entry (com.huawei.hsf.pm.api
 * .HwPackageManager). The framework is absent here, so there is no API.
 */

package com.huawei.hsf.pm.api;

/**
 * The framework's package manager, null when the framework is not available.
 */
public final class HwPackageManager {
    public static final PackageManagerApi API = null;

    private HwPackageManager() {
    }
}
