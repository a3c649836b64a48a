/*
 * Decides whether a content URI points to a provider this app will accept. The URI's authority is
 * resolved to a provider through PackageManager, and the package that owns it must share this
 * app's signature, share the settings package's signature, or carry the system flag. Each missing
 * link (null context or URI, empty authority, unresolved provider, absent application info or
 * package name) is logged and answered with false.
 */
package com.huawei.gallery.util.commonutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

public class SafetyVerifyUtils {
    private static final String TAG = "SafetyVerifyUtils";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag(TAG));
    /**
     * Reference package for the second signature check. A device-shape check from ProductShape
     * picks one of two settings packages, fixed once when the class loads.
     */
    private static final String PLATFORM_PACKAGE_NAME = ProductShape.isHomeVision() ? "com.huawei.homevision.settings" : "com.android.settings";

    private SafetyVerifyUtils() {
    }

    /**
     * Checks run in order and stop at the first failure. Context and uri must both be non-null
     * before the PackageManager is used.
     */
    public static boolean isProviderUriLegal(Uri uri, Context context) {
        if (context == null) {
            LOG.e("isProviderUriValid() context is null");
            return false;
        } else if (uri == null) {
            LOG.e("isProviderUriValid() uri is null");
            return false;
        } else {
            PackageManager packageManager = context.getPackageManager();
            String authority = uri.getAuthority();
            if (TextUtils.isEmpty(authority)) {
                LOG.e("isProviderUriValid() empty uri authority");
                return false;
            }
            // Flags 0 asks for no extra metadata. An authority that no installed provider declares
            // yields null here.
            ProviderInfo providerInfo = packageManager.resolveContentProvider(authority, 0);
            if (providerInfo == null) {
                LOG.e("isProviderUriValid() providerInfo is null");
                return false;
            }
            ApplicationInfo applicationInfo = providerInfo.applicationInfo;
            if (applicationInfo == null) {
                LOG.e("isProviderUriValid() applicationInfo is null");
                return false;
            }
            String packageName = applicationInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                LOG.e("isProviderUriValid() packageName is empty");
                return false;
            }
            // Legal if signed like this app, signed like the platform settings app, or a system app
            if (packageManager.checkSignatures(context.getPackageName(), packageName) != 0 && packageManager.checkSignatures(PLATFORM_PACKAGE_NAME, packageName) != 0 && (applicationInfo.flags & 1) != 1) {
                // checkSignatures returns 0 (SIGNATURE_MATCH) on a match, and bit 1 of flags is
                // FLAG_SYSTEM, so rejection needs all three tests to fail.
                return false;
            }
            MyPrinter myPrinter = LOG;
            // Only accepted packages are logged by name.
            myPrinter.i("isProviderUriValid() target provider service's package name is: " + packageName);
            return true;
        }
    }
}
