/*
 * Stand-in for the device service framework's install result (com.huawei.hsf.pm.api
 * .InstallPackageResult).
 */

package com.huawei.hsf.pm.api;

/**
 * The outcome code of a package install.
 */
public class InstallPackageResult {
    private final int code;

    public InstallPackageResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
