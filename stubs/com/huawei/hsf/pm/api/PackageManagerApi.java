/*
 * Stand-in for the device service framework's package manager API (com.huawei.hsf.pm.api
 * .PackageManagerApi).
 */

package com.huawei.hsf.pm.api;

import android.net.Uri;

import com.huawei.hsf.common.api.HsfApi;
import com.huawei.hsf.common.api.ResultCallback;

/**
 * Installs packages through the framework.
 */
public interface PackageManagerApi {
    PendingInstall installPackage(HsfApi api, String packageName, Uri uri, int flags);

    /**
     * An install under way.
     */
    interface PendingInstall {
        void setResultCallback(ResultCallback<InstallPackageResult> callback);
    }
}
