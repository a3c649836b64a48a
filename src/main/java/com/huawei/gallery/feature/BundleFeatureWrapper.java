/*
 * Base for wrappers around an optional split APK. At construction it records whether a split whose
 * name contains the bundle name is installed. Subclasses call loadDynamicFeature to create their
 * implementation from that split's class loader. That class needs an accessible no-argument
 * constructor and must implement IBundleFeature; otherwise an empty Optional comes back.
 */
package com.huawei.gallery.feature;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Optional;

public abstract class BundleFeatureWrapper {
    private static final String TAG = "BundleFeatureWrapper";

    private static final String GALLERY_OLD_PACKAGE_NAME = "com.android.gallery3d";

    protected Context mHostContext;

    private String mBundleName;

    protected boolean mIsInstalled;

    public BundleFeatureWrapper(final Context hostContext, final String featureBundleName) {
        mHostContext = hostContext;
        // Computed once from the bundle name and never refreshed, so a split added after
        // construction is not seen by this wrapper.
        mIsInstalled = isBundleFeatureInstalled(mHostContext, featureBundleName);
        mBundleName = featureBundleName;
    }

    protected abstract IBundleFeature getBundleFeatureImplInstance();

    protected Optional<IBundleFeature> loadDynamicFeature(final Context hostContext, final String featureBundleImplClassPath) {
        if (hostContext == null) {
            return Optional.empty();
        }
        try {
            // Uses mBundleName as the split name, so the class comes from that split's class
            // loader rather than the base APK's. A split that is not present raises
            // NameNotFoundException and ends in an empty result.
            Object instance = hostContext.createContextForSplit(mBundleName).getClassLoader()
                    .loadClass(featureBundleImplClassPath).getDeclaredConstructor().newInstance();
            if (instance instanceof IBundleFeature) {
                return Optional.of((IBundleFeature) instance);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getFeatureEntry ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getFeatureEntry NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "loadFeatureEntry IllegalAccessException");
        } catch (InstantiationException e) {
            Log.e(TAG, "loadFeatureEntry InstantiationException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "loadFeatureEntry InvocationTargetException");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "loadFeatureEntry NameNotFoundException:" + mBundleName);
        }
        return Optional.empty();
    }

    private static boolean isBundleFeatureInstalled(final Context hostContext,
                                                    final String bundleName) {
        if (bundleName == null || hostContext == null) {
            return false;
        }
        // Inside the package named by GALLERY_OLD_PACKAGE_NAME, every bundle is reported installed
        // without checking splits.
        if (GALLERY_OLD_PACKAGE_NAME.equals(hostContext.getPackageName())) {
            return true;
        }
        ApplicationInfo applicationInfo = hostContext.getApplicationInfo();
        String[] splitNames = applicationInfo.splitNames;
        if (splitNames == null) {
            return false;
        }
        final String splitName = bundleName.toLowerCase(Locale.ROOT);
        for (String name : splitNames) {
            // Case-insensitive substring match: bundle "Maps" matches a split named "feature_maps"
            // because it contains "maps".
            if (name.toLowerCase(Locale.ROOT).contains(splitName)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean isSupported();
}
